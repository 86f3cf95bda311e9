/*
 * Lists a device's electronic fences and lets the user delete one from its slid-open row. It also
 * collects a name, an alert direction and, for daily fences, weekdays, then hands the fence to a
 * map editor screen. onCreate builds the input dialog, the popup menu and the adapter, and
 * loadFences fills the shared fences list from the server. One listener serves several views:
 * onClick switches on the view id and onItemClick on the parent list id. The editor's result comes
 * back through the static FencesHandler, which adds or replaces the fence and forwards the whole
 * list to the handler of whichever map fragment is active.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import butterknife.Bind;

import com.cengalabs.flatui.views.FlatCheckBox;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.EleFence;
import com.quamevia.galbs2.dao.PushMsg;
import com.quamevia.galbs2.dao.impl.PushMsgDaoImpl;
import com.quamevia.galbs2.entity.FecthFencesResp;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.OnlyMsgIdResp;
import com.quamevia.galbs2.request.CommentPacket;
import com.quamevia.galbs2.request.EmptyPacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.AppUtils;
import com.quamevia.galbs2.utils.BaiduCoordUtils;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.CoordTransformUtils;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.FormatUtils;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.SlideView;
import com.quamevia.galbs2.view.WeekDaysView;
import com.quamevia.galbs2.view.XListView;
import com.quamevia.galbs2.view.adapter.FenceAdapter;
import com.quamevia.galbs2.view.gmap.FencesNewGMapActivity;
import com.quamevia.galbs2.view.gmap.PositionMapFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class FencesActivity extends BaseSwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SlideView.OnSlideListener, XListView.XListViewListener
{
    /**
     * Backing list given to FenceAdapter; loading, adding, updating and deleting all change this
     * same instance in place, and every path keeps it in sorted order.
     */
    private List<EleFence> fences;
    @Bind(R.id.fences_activity)
    View parent;
    @Bind(R.id.fences_list)
    ListView listView;
    private FenceAdapter adapter;
    /**
     * One dialog layout reused for adding and editing; nameEdit, the two check boxes and weekView
     * are looked up from it once.
     */
    private View dialogView;
    private EditText nameEdit;
    private FlatCheckBox inCheck;
    private FlatCheckBox outCheck;
    /**
     * Last confirmed name; startFenceEditor sends it to the editor as UPDATE_FENCE_NAME_KEY.
     */
    private String fenceName;
    private WeekDaysView weekView;
    /**
     * Fence being built or edited: in edit mode the object returned by the adapter for the tapped
     * row, in add mode a fresh one created on confirm.
     */
    private EleFence currentFence;
    /**
     * Set by the menu choice or the edited fence; decides the dialog title, whether the week view
     * shows and whether alert days are required.
     */
    private EleFence.FenceType fenceType;
    /**
     * Recomputed from the check boxes on every confirm before it is stored in the fence.
     */
    private EleFence.AlertType alertType = EleFence.AlertType.ALERT_IN_OUT;

    /**
     * Static so other screens can post results here; each applyExistTitle call replaces it with a
     * handler for the newest instance.
     */
    public static FencesHandler handler;

    //0：无标志位
    //1：新增一个圈
    //2：修改一个圈
    private int editMode;

    /**
     * True for a new fence, false when editing; the duplicate-name check runs only when true, so
     * an edited fence may keep its own name.
     */
    private boolean isAdding = true;

    /**
     * Index sent to the editor as UPDATE_FENCE_POSITION_KEY, derived from the tapped row in
     * onItemClick.
     */
    private int editPosition = 0;

    View menuView;

    PopupWindow menuPopup;

    ListView menuListView;

    String[] menuNames;

    /**
     * Row currently slid open, kept so onSlide can close it when another row opens.
     */
    private SlideView openedSlide;

    /**
     * Stores the message id of each accepted delete command.
     */
    private PushMsgDaoImpl pushDao;
    /**
     * Picks the editor by map mode: FencesNewActivity in the default state, otherwise
     * FencesNewGMapActivity. The mode (1 add, 2 edit) is carried as intent flag bits, and the
     * fence, name and position go as extras.
     */
    private void startFenceEditor(EleFence fence, int position, int mode)
    {
        Intent intent = new Intent(this, FencesNewActivity.class);
        if (!AppUtils.isDefaultState())
            intent = new Intent(this, FencesNewGMapActivity.class);
        intent.putExtra("ADD_FENCE_KEY", fence);
        intent.putExtra("UPDATE_FENCE_NAME_KEY", fenceName);
        intent.addFlags(mode);
        intent.putExtra("UPDATE_FENCE_POSITION_KEY", position);
        startActivity(intent);
    }

    /**
     * Preloads the shared dialog from an existing fence and opens it with the title for that fence
     * type. The cursor is placed after the title, and ALERT_IN_OUT ticks both boxes.
     */
    private void fillFenceForm(EleFence fence)
    {
        fenceType = fence.fenceType();
        String title = fence.getTitle();
        nameEdit.setText(title);
        nameEdit.setSelection(title.length());
        switch (fence.alertType())
        {
            case ALERT_IN:
                inCheck.setChecked(true);
                outCheck.setChecked(false);
                break;
            case ALERT_OUT:
                inCheck.setChecked(false);
                outCheck.setChecked(true);
                break;
            case ALERT_IN_OUT:
                inCheck.setChecked(true);
                outCheck.setChecked(true);
                break;
        }
        switch (fenceType)
        {
            // A daily fence shows the week view with its stored alert days selected; a temporary
            // fence hides it.
            case FENCE_DAILY:
                weekView.setVisibility(View.VISIBLE);
                weekView.setSelectedDays(fence.getAlertTime());
                DialogHelper.showInputDialog(this,getString(R.string.fences_daily), dialogView, this,
                        this);
                break;
            case FENCE_TEMPORARY:
                weekView.setVisibility(View.GONE);
                DialogHelper.showInputDialog(this, getString(R.string.fences_temp_dialog_title), dialogView, this,
                        this);
                break;
        }
    }

    /**
     * Exact, case-sensitive comparison with every title, scanning the whole list.
     */
    private boolean isNameExists(String name)
    {
        for (EleFence item : fences)
            if (name.equals(item.getTitle()))
                return true;
        return  false;
    }

    /**
     * Sends a delete command for the fence's title and shows a progress dialog while it runs. Only
     * an accepted response changes the local list and the map. A null fence returns before any
     * dialog or request.
     */
    private void deleteFence(final EleFence fence)
    {
        if (fence == null)
            return;
        // The progress dialog gets a 60 second limit. Every response path dismisses it.
        DialogHelper.showProgress(FencesActivity.this, getString(R.string.deleting), 60000, null);
        RequestInfo request = new RequestInfo(this, ProtocolConstants.ModuleType.LOCATION,
                ProtocolConstants.Command.ELETRONIC_FENCE_DELETE);
        CommentPacket packet = new CommentPacket(fence.getTitle(), request);
        GAlHttp.ResultCallback callback = new GAlHttp.ResultCallback()
        {
            @Override
            public void onSuccess2(String result)
            {
                try
                {
                    OnlyMsgIdResp deleteResp = GsonHelper.fromJson(result, OnlyMsgIdResp.class);
                    int state = deleteResp.getState();
                    // State 1 means the server accepted the delete: the returned message id is
                    // stored under DEL_FENCE before the fence leaves the list.
                    if (state == 1)
                    {
                        pushDao.add(new PushMsg(deleteResp.getMsgID(), "DEL_FENCE",
                                ProtocolConstants.Command.ELETRONIC_FENCE_DELETE));
                        // remove finds the entry by EleFence equality, so the list must still
                        // contain it when the response arrives.
                        fences.remove(fence);
                        adapter.notifyDataSetChanged();
                        // Sends the updated list as what 1 to the map fragment of the current mode
                        // so it can redraw; nothing is sent while that handler is null.
                        Message message = Message.obtain();
                        if (AppUtils.isDefaultState())
                        {
                            message.what = 1;
                            message.obj = fences;
                            if (PositionFragment2.handler != null)
                                PositionFragment2.handler.sendMessage(message);
                        }
                        else
                        {
                            message.what = 1;
                            message.obj = fences;
                            if (PositionMapFragment.messageHandler != null)
                                PositionMapFragment.messageHandler.sendMessage(message);
                        }
                        ToastUtils.showToastWithDuration(FencesActivity.this,
                                getString(R.string.delete_success),
                                Toast.LENGTH_SHORT);
                        DialogHelper.dismissProgress();
                    }
                    else
                    {
                        // Any other state becomes an error toast chosen by its code.
                        ErrorCodeHandler.showErrorToast(FencesActivity.this, "FencesActivity", state);
                        DialogHelper.dismissProgress();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // The same code -555 is used for parse exceptions here and for transport
                    // failures below.
                    ErrorCodeHandler.showErrorToast(FencesActivity.this, "FencesActivity", -555);
                    DialogHelper.dismissProgress();
                }
            }

            @Override
            public void onFailure2(int statusCode, Header[] headers, String responseBody, Throwable error)
            {
                ErrorCodeHandler.showErrorToast(FencesActivity.this, "FencesActivity", -555);
                DialogHelper.dismissProgress();
            }
        };

        // A device config with ssdw 0 blocks deletion before any request is sent. The progress
        // dialog is closed in that case.
        if(GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().ssdw == 0)
        {
            DialogHelper.dismissProgress();
            Toast.makeText(FencesActivity.this, R.string.no_support_wljh,
                    Toast.LENGTH_LONG).show();
        }
        else
        {
            // The packet carries the title, and the network command built from that title goes
            // with the post.
            GAlHttp http = new GAlHttp(getString(R.string.url_position), packet);
            http.post(this, CommandBuilder.buildNetworkCommand(fence.getTitle()), callback);
        }
    }

    /**
     * Runs after setContentView and sets up the handler, the dialog widgets, the action-bar button
     * that opens the menu, the adapter over fences and the popup menu.
     */
    private void applyExistTitle()
    {
        handler = new FencesHandler(this);
        dialogView = View.inflate(this, R.layout.dialog_msg_input_check_and_selected, null);
        nameEdit = (EditText) dialogView.findViewById(R.id.dialog_mic_input_name_et);
        inCheck = (FlatCheckBox) dialogView.findViewById(R.id.dialog_mic_input_check1);
        outCheck = (FlatCheckBox) dialogView.findViewById(R.id.dialog_mic_input_check2);
        weekView = new WeekDaysView(dialogView.findViewById(R.id.dialog_micas_week_view));
        operationText.setBackgroundResource(R.drawable.fences_new_action_bar);
        operationText.setOnClickListener(this);
        loadFences();
        // The adapter receives this instance, so later loads must refill this list rather than
        // assign a new one.
        fences = new ArrayList<EleFence>();
        adapter = new FenceAdapter(this, fences, this, this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        currentFence = new EleFence();
        pushDao = PushMsgDaoImpl.getInstance();
        initMenu();
    }

    /**
     * Popup listing fences_menu_names, made focusable and outside-touchable so it takes key focus
     * and receives taps outside it. Its item clicks also go to onItemClick, which tells it apart
     * from the fences list by parent id.
     */
    private void initMenu()
    {
        menuNames = getResources().getStringArray(R.array.fences_menu_names);
        menuView = getLayoutInflater().inflate(R.layout.menu_popup, null);
        menuListView = (ListView) menuView.findViewById(R.id.menu_pop_lv);
        menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        menuListView.setAdapter(createMenuAdapter());
        menuListView.setOnItemClickListener(this);
    }

    /**
     * One map per menu name under the key names, shown in menu_pop_tv of each menu_popup_item row.
     */
    private ListAdapter createMenuAdapter()
    {
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        for (int i = 0; i < menuNames.length; i++)
        {
            Map<String, String> map = new HashMap<String, String>();
            map.put("names", menuNames[i]);
            data.add(map);
        }
        return new SimpleAdapter(this, data, R.layout.menu_popup_item, new String[]{"names"}, new int[]{R.id
                .menu_pop_tv});
    }

    /**
     * Queries the fence list with an empty request body. Network failures and unparsable replies
     * show the -555 error toast, and other states show a toast for their own code.
     */
    private void loadFences()
    {
        RequestInfo request = new RequestInfo(this, ProtocolConstants.ModuleType.LOCATION,
                ProtocolConstants.Command.ELETRONIC_FENCE_LIST_QUERY);
        byte[] data = new EmptyPacket(request).newWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(data);
        com.loopj.android.http.TextHttpResponseHandler callback = new com.loopj.android.http.TextHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error)
            {
                ErrorCodeHandler.showErrorToast(FencesActivity.this, "FencesActivity", -555);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody)
            {
                try
                {
                    FecthFencesResp fencesResp = GsonHelper.fromJson(responseBody, FecthFencesResp.class);
                    int state = fencesResp.getState();
                    if (state == 1)
                    {
                        // clear and addAll keep the instance the adapter holds. The list is sorted
                        // and then converted for the active map: BaiduCoordUtils in the default
                        // state, CoordTransformUtils otherwise.
                        fences.clear();
                        fences.addAll(fencesResp.getItems());
                        Collections.sort(fences);
                        if (AppUtils.isDefaultState())
                            BaiduCoordUtils.convertFenceList(fences);
                        else
                            CoordTransformUtils.convertFenceList(fences);
                        adapter.notifyDataSetChanged();
                    }
                    else
                        ErrorCodeHandler.showErrorToast(FencesActivity.this, "FencesActivity", state);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    ErrorCodeHandler.showErrorToast(FencesActivity.this, "FencesActivity", -555);
                }
            }
        };
        HttpHelper.post(this, getString(R.string.url_position), entity, "", callback);
    }

    /**
     * Required by XListViewListener; pulling to load more does nothing here.
     */
    @Override
    public void onLoadMore()
    {

    }

    /**
     * Required by XListViewListener; pulling to refresh does nothing here.
     */
    @Override
    public void onRefresh()
    {

    }

    /**
     * Keeps at most one row open: a slide on a different row closes the previous one, and state 2
     * records the new open row.
     */
    @Override
    public void onSlide(View view, int state)
    {
        if (openedSlide != null && openedSlide != view)
            openedSlide.close();
        // state 2: the item has been slid open
        if (state == 2)
            openedSlide = (SlideView) view;
    }
    /**
     * Shared click handler for the delete holder in list rows, the dialog's confirm and cancel
     * buttons, and the action-bar button.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.holder:
                // The holder's tag carries its row position; the open row closes after the delete
                // starts.
                int position = (Integer) v.getTag();
                deleteFence(adapter.getFence(position));
                if (openedSlide != null) openedSlide.close();
                break;

            case R.id.dialog_button_sure:
                // Validation stops at the first failure, in this order: word format, blank name,
                // duplicate name when adding, length over 10 (an 11-character name fails), no
                // alert direction, and no weekday for a daily fence. Only a full pass closes the
                // dialog and opens the editor.
                fenceName = nameEdit.getText().toString();
                if(!FormatUtils.getInstance().isWord(fenceName))
                {
                    Toast.makeText(context, context.getString(R.string.input_name_format_error),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(fenceName) || TextUtils.isEmpty(fenceName.trim()))
                {
                    // A blank name only sets the hint, and the dialog stays open.
                    nameEdit.setHint(R.string.fences_name_not_be_null);
                    break;
                }
                if (isNameExists(fenceName) && isAdding)
                {
                    ToastUtils.showToastWithDuration(this, R.string.fences_has_exits, Toast.LENGTH_SHORT);
                    break;
                }
                if (fenceName.length() > 10)
                {
                    ToastUtils.showToastWithDuration(this, R.string.fences_name_to_long, Toast.LENGTH_SHORT);
                    break;
                }
                if (!inCheck.isChecked() && !outCheck.isChecked())
                {
                    ToastUtils.showToastWithDuration(this, R.string.fences_enter_out_not_null, Toast.LENGTH_SHORT);
                    break;
                }
                // Both boxes unchecked was rejected above, so one of these branches always assigns
                // alertType.
                if (inCheck.isChecked() && outCheck.isChecked())
                    alertType = EleFence.AlertType.ALERT_IN_OUT;
                else if (inCheck.isChecked())
                    alertType = EleFence.AlertType.ALERT_IN;
                else if (outCheck.isChecked())
                    alertType = EleFence.AlertType.ALERT_OUT;

                // Adding makes a new fence titled with the entered name. Editing keeps
                // currentFence and its old title, so a changed name reaches the editor only as
                // UPDATE_FENCE_NAME_KEY.
                if (editMode == 1)
                {
                    currentFence = new EleFence();
                    currentFence.setTitle(fenceName);
                }
                if (fenceType == EleFence.FenceType.FENCE_DAILY)
                {
                    // The selected days arrive as one int; 0 means none is selected and is
                    // refused.
                    int days = weekView.getWeekDays();
                    if (days == 0)
                    {
                        ToastUtils.showToastWithDuration(this, R.string.fences_day_not_null, Toast.LENGTH_SHORT);
                        break;
                    }
                    // Alert days are set only for daily fences; a temporary fence keeps whatever
                    // value currentFence already holds.
                    currentFence.setAlertTime(days);
                }
                currentFence.setFenceType(fenceType.getIndex());
                currentFence.setAlertType(alertType.getIndex());
                DialogHelper.dismissDialog();
                startFenceEditor(currentFence, editPosition, editMode);
                break;

            case R.id.dialog_button_cancel:
                DialogHelper.dismissDialog();
                break;
            case R.id.headBar_operation:
                // The menu opens when no app config is loaded or the current user is one of its
                // guardians; otherwise a warning toast shows.
                if (GalbsAllData.getAppConfig() == null || Activity_login.isCurrentGuardian(GalbsAllData.getAppConfig().guardianItems))
                {
                    menuPopup.setAnimationStyle(R.style.MenuPopWin);
                    // Anchored to the root view at the bottom edge, lifted by 20 pixels.
                    menuPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 20);
                }
                else
                    Toast.makeText(context,R.string.no_guardian_warning,Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fences_list);
        applyExistTitle();
    }

    /**
     * The weak reference lets this static handler outlive the activity without keeping it alive.
     * Message what 1 adds msg.obj as a new fence, and what 2 replaces the fence at index arg1.
     * After any message the full list is forwarded to the active map fragment's handler. An
     * exception, such as a null activity after collection, ends the dispatch silently.
     */
    public static class FencesHandler extends Handler
    {
        WeakReference<FencesActivity> activityRef;
        public FencesHandler(FencesActivity activity)
        {
            activityRef = new WeakReference<FencesActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg)
        {
            try
            {
                FencesActivity activity = activityRef.get();
                switch (msg.what)
                {
                    case 1:
                        activity.addFence((EleFence) msg.obj);
                        break;
                    case 2:
                        activity.updateFence((EleFence) msg.obj, msg.arg1);
                        break;
                }
                if (AppUtils.isDefaultState())
                {
                    if (PositionFragment2.handler != null)
                    {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = activity.fences;
                        PositionFragment2.handler.sendMessage(message);
                    }
                }
                else
                {
                    if (PositionMapFragment.messageHandler != null)
                    {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = activity.fences;
                        PositionMapFragment.messageHandler.sendMessage(message);
                    }
                }
            }
            catch (Exception e)
            {
                
            }
        }
    }

    /**
     * Appends and then resorts, so the list keeps the order that loadFences produces.
     */
    public void addFence(EleFence fence)
    {
        fences.add(fence);
        Collections.sort(fences);
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces by index in the sorted list and then resorts. An index outside the list throws;
     * when the call comes from FencesHandler, its catch absorbs that.
     */
    public void updateFence(EleFence fence, int position)
    {
        fences.set(position, fence);
        Collections.sort(fences);
        adapter.notifyDataSetChanged();
    }

    /**
     * A tap on a fence row opens the dialog to edit that fence. A tap on a menu row either closes
     * the popup or opens the dialog for a new temporary or daily fence.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        switch (parent.getId())
        {
            case R.id.fences_list:
                editMode = 2;
                isAdding = false;
                currentFence = adapter.getFence(position);
                // editPosition is the row position minus 1 for a temporary fence or minus 2 for a
                // daily one; a daily fence on row 3 gives 1.
                if (currentFence.fenceType() == EleFence.FenceType.FENCE_TEMPORARY)
                    editPosition = position - 1;
                else
                    editPosition = position - 2;
                fillFenceForm(currentFence);
                break;

            case R.id.menu_pop_lv:
                // Menu row 2 only closes the popup; row 0 starts a temporary fence and row 1 a
                // daily one.
                if (position == 2)
                {
                    menuPopup.dismiss();
                    return;
                }
                editMode = 1;
                // At 10 or more fences a tip dialog blocks adding and the popup stays open.
                if (fences.size() >= 10)
                {

                    DialogHelper.showTipDialog(this, getString(R.string.outnumber), R.string.fence_beyound, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            DialogHelper.dismissDialog();
                        }
                    });
                    return;
                }
                // The dialog is shared with editing, so the name is cleared; the check boxes keep
                // their last state.
                nameEdit.setText("");
                if (position == 0)
                {
                    isAdding = true;
                    fenceType = EleFence.FenceType.FENCE_TEMPORARY;
                    weekView.setVisibility(View.GONE);
                    DialogHelper.showInputDialog(this,getString(R.string.fences_temp_dialog_title), dialogView, this,
                            this);
                }
                else if (position == 1)
                {
                    isAdding = true;
                    fenceType = EleFence.FenceType.FENCE_DAILY;
                    weekView.setVisibility(View.VISIBLE);
                    DialogHelper.showInputDialog(this,getString(R.string.fences_daily), dialogView, this,
                            this);
                }
                menuPopup.dismiss();
                break;
        }
    }
}
