/*
 * Lists countries with their calling codes in Chinese or English, chosen from the device locale's
 * country, along with an A–Z side bar that jumps through the list. The language is chosen first
 * because initList passes it to the adapter. Tapping a row returns that entry under
 * "area_code_flag" with result code 5 and finishes.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.utils.AppEnums;
import com.quamevia.galbs2.utils.letterslidebar.LetterChangeListener;
import com.quamevia.galbs2.utils.letterslidebar.SideBar;
import com.quamevia.galbs2.view.adapter.CountryCodeAdapter;

/**
 * 选择区号的Activity
 *
 */
public class SelectAreaCodeActivity extends BaseSwipeBackActivity{

    //国家的列表视图展示
    ListView areaList;

    CountryCodeAdapter adapter;

    /**
     * Set by applyExistTitle before initList runs, since the adapter is built with it.
     */
    AppEnums.Language language;

    //A-Z字母侧滑块
    private SideBar letterSideBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_select_area_code_layout);

        //获取用户当前使用的语言
        this.applyExistTitle();

        //初始化国家的列表
        this.initList();

        //加载A-Z字母侧滑块
        this.letterSideBar = (SideBar) findViewById(R.id.bar);
        letterSideBar.setOnStrSelectCallBack(new LetterChangeListener() {
            @Override
            public void onLetterChanged(int pos, String letter) {
                scrollToLetter(letter);
            }
        });
    }

    //用户选择的国家
    private void finishWithSelection(int position){
        // With no adapter, or no entry at the tapped position, the screen stays open and no result
        // is set.
        if (this.adapter == null) {
            return;
        }

        String code = this.adapter.getCountryEntry(position);
        if (code == null) {
            return;
        }

        //将信息放入结果集中带回给调用者
        Intent intent = new Intent();
        //国际区号
        intent.putExtra("area_code_flag", code);
        //设置显示结果
        this.setResult(5, intent);
        //关闭国家列表界面
        this.finish();
    }

    //获取用户当前使用的语言
    private void applyExistTitle() {

        String language = this.getResources().getConfiguration().locale.getCountry();

        if (language == null) {
            this.language = AppEnums.Language.English;
        }

        // Country codes CN, HK and TW select Chinese; any other country selects English.
        if(language.equals("CN") || language.equals("HK") || language.equals("TW")) {
            this.language = AppEnums.Language.Chinese;
        } else {
            this.language = AppEnums.Language.English;
        }
    }

    //加载国家列表
    private void initList() {
        this.areaList = (ListView) findViewById(R.id.all_data);
        this.adapter = new CountryCodeAdapter(this, this.language);

        this.areaList.setAdapter(adapter);
        this.areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                finishWithSelection(position);
            }
        });
    }

    //列表滑动事件
    private void scrollToLetter(String letter) {
        // indexOfCountry returns -1 when no row matches the letter, and then the list keeps its
        // position.
        int index = adapter.indexOfCountry(letter);
        if (-1 != index) {
            this.areaList.setSelection(index);
        }
    }
}
