/*
 * Shows one guardian's avatar, nickname, phone and short number, and lets the user change the
 * avatar, open the nickname and short-number editors, or delete the guardian. The static handler
 * links this screen to the photo source popup and receives edits: message 1 starts the image flow,
 * 4 applies a new nickname, 5 applies a new short number. For a new avatar, prepareImageFiles sets
 * up the file URIs, then a camera or gallery pick runs, then a crop. After that, uploadHeadImage
 * asks the server for an upload URL and posts the cropped file to it. Deletion sends a request,
 * then removes the guardian from the local DAO and from the in-memory app config.
 */
package com.quamevia.galbs2.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.NetworkStatus;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.request.LogoutPacket;
import com.quamevia.galbs2.request.NameRequest;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.dao.impl.GuardianDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.CommonUploadResponseInfo;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.GuardianEntity;
import com.quamevia.galbs2.entity.UploadHeadImgResponse;
import com.quamevia.galbs2.utils.AvatarDownloader;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.DensityUtils;
import com.quamevia.galbs2.utils.DialogUtils;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.FileUriUtils;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.RoundedImageView;
import com.quamevia.galbs2.view.adapter.ImageSourcePopup;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.loopj.android.http.AsyncHttpResponseHandler;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class GuardianDetailActivity extends BaseSwipeBackActivity {

	/**
	 * Set from arg1 of message 1; prepareImageFiles reads 1 as camera (applyExistTitle) and 2 as
	 * gallery (openGallery), and -1 starts neither.
	 */
	private int requestType = -1;
	private SettingsStore userSession= SettingsStore.getInstance();
	private PupilInfoDaoImpl pupilInfoDao=PupilInfoDaoImpl.getInstance();
	private GuardianDaoImpl guardianDao = GuardianDaoImpl.getInstance();
	private GuardianEntity guardian;
	private RelativeLayout headImageLayout;
	private RelativeLayout nicknameLayout;
	private RelativeLayout numberLayout;
	private RelativeLayout shortNumberLayout;
	private TextView nicknameHintView;
	private TextView numberHintView;
	private TextView shortNumberHintView;
	private Button deleteButton;
	private RoundedImageView headImageView;
	private ImageSourcePopup photoPopup;
	/**
	 * The popup gets this handler, so it is static and public; onDestroy clears it, so a sender
	 * that reads it after this screen closes sees null.
	 */
	public static Handler handler;
	private String tag="GuardianDetailActivity";
	private Context context=null;
	/**
	 * Passed in with the guardian from the list screen; the delete confirm listener reads it to
	 * decide whether a main guardian may be removed.
	 */
	private int guardianCount;

	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader=ImageLoader.getInstance();
	/**
	 * Filesystem path made from pendingImagePath just before the upload; the upload callbacks read
	 * this field, not a local variable.
	 */
	private String localImagePath;
	private String pendingImagePath;
	private String photoFileName = "";
	/**
	 * photoUri and cropUri point at the same <photoFileName>.jpg; the temp pair points at
	 * temp_<photoFileName>.jpg, which the camera writes and the crop reads.
	 */
	private Uri tempPhotoUri;
	private Uri tempCropUri;
	private Uri photoUri;
	private Uri cropUri;
	/**
	 * Reads the default avatar from the theme attribute and falls back to ic_launcher when the
	 * theme does not set it. Memory and disk caching are off, so when cropUri is shown again after
	 * a new crop, the file is read afresh.
	 */
	private void initDisplayOptions(Context context) {
		TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.app_default_logo_picture});//默认头像资源
		int defaultLogo = typedArray.getResourceId(0, R.drawable.ic_launcher);//默认头像资源
		typedArray.recycle();
		displayOptions=new DisplayImageOptions
				.Builder()
				.showImageOnLoading(defaultLogo)
				.showImageForEmptyUri(defaultLogo)
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.build();
	}

	/**
	 * The order matters: displayOptions must exist before fillViews uses them, and the layout must
	 * be set before initViews looks up views. photoPopup is assigned after the listeners are
	 * attached, which works because it is only read when the avatar row is tapped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;

		initDisplayOptions(context);
		Intent intent = getIntent();
		guardian=(GuardianEntity)intent.getSerializableExtra(GuardianListActivity.EXTRA_GUARDIAN_DETAIL);
		guardianCount=intent.getIntExtra(GuardianListActivity.EXTRA_GUARDIAN_NUM,0);
		setContentView(R.layout.activity_del_guardian);
		initViews();
		fillViews();


		// The image files are named after the session's IMSI value, so each photo overwrites the
		// previous one of the same name.
		photoFileName = userSession.getImsi();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// arg1 carries the chosen source. The storage permission check and file setup
				// always run first, and they then start the camera or gallery step.
				case 1:

					requestType = msg.arg1;
					prepareImageFiles();

					break;

				// The new nickname arrives in the message bundle. It updates the label, the entity
				// and the DAO row, and also the session nickname when this guardian's phone is the
				// user's own.
				case 4:
					String newNickName=msg.getData().getString("modify_guardian_nickname");
      				nicknameHintView.setText(newNickName);
					guardian.setNickName(newNickName);
					guardianDao.modifyGuardian(guardian);
					if(TextUtils.equals(userSession.getMyPhone(), guardian.getPhone())){
						//我的昵称变化
						userSession.setMyNickName(newNickName);
					}
					// Only the first config item whose guardian phone matches gets the new
					// nickname; a null config skips this step.
					AppConfigration config = GalbsAllData.getAppConfig();
					if (config != null) {
						for(int i=0;i<config.guardianItems.size();i++){
							if(config.guardianItems.get(i).guardian.equals(guardian.getPhone())){
								config.guardianItems.get(i).nickName=newNickName;
								break;
							}
						}
					}

					break;
				// A short-number change updates only the label, the entity and the DAO, not the
				// app config list.
				case 5:
					String newCornet=msg.getData().getString("modify_guardian_cornet");
					shortNumberHintView.setText(newCornet);
					guardian.setCornet(newCornet);
					guardianDao.modifyGuardian(guardian);
					break;
				default:
					break;
				}
			}
		};
		photoPopup = new ImageSourcePopup(context, handler);

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Drops pending messages and clears the static reference, so a late message is not handled by
	 * a destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
	}


	private void initViews() {
		headImageView = (RoundedImageView) findViewById(R.id.head_image);
		headImageLayout = (RelativeLayout)findViewById(R.id.RL_head_image);
		headImageLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {


					// The popup anchors on the avatar image; the item the user picks comes back as
					// message 1 on the handler.
					photoPopup.showAtBottomRight(headImageView, getWindow().getDecorView());
			}
		});



		nicknameLayout = (RelativeLayout)findViewById(R.id.RL_nickname);

		nicknameLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a main guardian can open the nickname editor; for others the tap does
				// nothing.
				if (SettingsStore.getInstance().isMainGuardian()) {
					Intent intent = new Intent();

					intent.putExtra(GuardianListActivity.EXTRA_GUARDIAN_DETAIL,guardian);
					intent.setClass(GuardianDetailActivity.this, SetGuardianNicknameActivity.class);
					startActivity(intent);
				}
			}
		});

		numberLayout = (RelativeLayout)findViewById(R.id.RL_number);
		numberLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {


			}
		});

		// The short-number row is made visible and clickable only when the hardware config has txl
		// equal to 1; otherwise shortNumberLayout stays null, though its label is still filled.
		if (GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().txl ==  1) {//通讯录
			shortNumberLayout = (RelativeLayout)findViewById(R.id.RL_short_number);
			shortNumberLayout.setVisibility(View.VISIBLE);
			shortNumberLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (SettingsStore.getInstance().isMainGuardian()) {

						Intent intent = new Intent();

						intent.putExtra(GuardianListActivity.EXTRA_GUARDIAN_DETAIL,guardian);
						intent.setClass(GuardianDetailActivity.this, SetGuardianCornetActivity.class);
						startActivity(intent);

					}
				}
			});
		}


		deleteButton = (Button)findViewById(R.id.BT_del);
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If guardianCount is 0, nothing happens. A main guardian cannot be deleted while
				// others remain: with isMain 1 and a count of 3, a toast asks to remove the
				// deputies first; with a count of 1, the delete request is sent.
				OnClickListener confirmListener = new OnClickListener() {
					@Override
					public void onClick(View view) {
						DialogHelper.dismiss();
						if(guardianCount!=0){
							if(guardian.getIsMain() ==1 && guardianCount>1)
							{
								ToastUtils.showToastWithDuration(context,getString(R.string.please_delete_deputy_guardian),Toast.LENGTH_SHORT);
							}
							else
							{
								//1、向云端服务器发送删除 监护人请求
								deleteGuardian(guardian.getPhone());
							}

						}


					}
				};
				OnClickListener cancelListener = new OnClickListener() {
					@Override
					public void onClick(View view) {
						DialogHelper.dismiss();
					}
				};
				String title = getResources().getString(R.string.del_guardian);
				DialogHelper.showConfirmDialog(GuardianDetailActivity.this, title, R.string.confirm_del_guardian, confirmListener, cancelListener);

			}
		});

		nicknameHintView = (TextView)findViewById(R.id.nickname_hint);
		nicknameHintView.setText("");
		numberHintView = (TextView)findViewById(R.id.number_hint);
		shortNumberHintView = (TextView)findViewById(R.id.short_number_hint);
		TextView phoneNumberTextView=(TextView) findViewById(R.id.TV_phone);
		// This label shows the current pupil's phone from the pupil DAO, not the guardian's.
		phoneNumberTextView.setText(pupilInfoDao.getCurrPupil().getPhone());

	}


/**
 * Fills the views from the guardian passed in; the delete button is shown only when the session
 * user is a main guardian.
 */
private void fillViews(){

	imageLoader.displayImage(guardian.getHeadUrl(),headImageView,displayOptions);
	nicknameHintView.setText(guardian.getNickName());
	numberHintView.setText(guardian.getPhone());
	shortNumberHintView.setText(guardian.getCornet());
	if(userSession.isMainGuardian()){
		deleteButton.setVisibility(View.VISIBLE);
	}
	else{//副监护人无删除按钮
		deleteButton.setVisibility(View.GONE);

	}
}
	/**
	 * Does nothing but show a toast when neither mobile data nor wifi is connected. Otherwise it
	 * posts a GUARDIAN_DELETE packet for the phone, and each outcome ends by closing the screen.
	 */
	private void deleteGuardian(final String phone){

		NetworkStatus networkStatus = new NetworkStatus(context);
		if(!(networkStatus.isMobileConnected() || networkStatus.isWifiConnected()))
		{
			ToastUtils.showToastWithDuration(context, this.getString(R.string.network_exception),Toast.LENGTH_SHORT);
		}
		else
		{
			String serverUrl = CommandBuilder.buildHomeCommand(phone);
			RequestInfo requestInfo = new RequestInfo(context, ProtocolConstants.ModuleType.USER_MANAGER, ProtocolConstants.Command.GUARDIAN_DELETE);
			LogoutPacket regItem =new LogoutPacket(2, phone,requestInfo);
			GAlHttp simpleHttp = new GAlHttp( context.getResources().getString(R.string.url_user_manager),regItem);
			// A transport failure shows error code -555 and closes the screen without touching
			// local data.
			simpleHttp.post(context, serverUrl, new GAlHttp.ResultCallback() {
				@Override
				public void onFailure2(int statusCode, Header[] headers, String content, Throwable error) {
					ErrorCodeHandler.showErrorToast(context,tag,-555);
					finish();
				}

				@Override
				public void onSuccess2(String content) {
					try {
						CommonResponse result=GsonHelper.fromJson(content, CommonResponse.class);
						int state = result.getState();
						// Local data is changed only when state is 1. The DAO row found by phone
						// is deleted, then matching items are removed from the config's guardian
						// list.
						if (state == 1) {
							com.quamevia.galbs2.dao.Guardian guardianEntity = guardianDao.findGuardianByPhoneNum(phone);
							guardianDao.deleteGuardian(guardianEntity);
							if (GalbsAllData.getAppConfig() == null || GalbsAllData.getAppConfig().guardianItems == null) {
								return;
							}
							for(int i = 0;i< GalbsAllData.getAppConfig().guardianItems.size();i++)
							{
								if(GalbsAllData.getAppConfig().guardianItems.get(i).guardian.equals(phone))
								{
									GalbsAllData.getAppConfig().guardianItems.remove(i);
								}
							}
							// With the list updated, Activity_login.checkMainGuardian runs against
							// the remaining guardian items.
							Activity_login.checkMainGuardian(GalbsAllData.getAppConfig().guardianItems);
						}else{
							ErrorCodeHandler.showErrorToast(context,tag,state);
						}
						// finish() runs after both success and a server error state; a reply
						// that cannot be parsed shows an error and also closes this screen.
						finish();

					} catch (Exception e) {
						e.printStackTrace();
						ErrorCodeHandler.showErrorToast(context,tag,-555);
						finish();
					}
				}
			});
		}

	}
	/**
	 * EasyPermissions calls this method again once storage permission for code 130 is granted, so
	 * the request and the file setup share one entry point; requestType must already be set by
	 * then.
	 */
	@AfterPermissionGranted(130)
	private void prepareImageFiles() {
		@SuppressLint("InlinedApi") String[] params = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		if (!EasyPermissions.hasPermissions(this, params)) {
			EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage), 130, params);
		} else {
			// Without mounted external storage, a dialog is shown and no files or URIs are
			// prepared.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				DialogUtils.showSureDialog(
						context,
						context.getString(R.string.get_photo),
						context.getString(R.string.no_sdcard),
						(Activity)context,
						new DialogUtils.ConfirmListener() {
							@Override
							public void onConfirm() {
							}
						}
				);
			} else {
				String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				Log.i(tag, dirPath);
				// Uses a galbs folder on external storage. If it cannot be created, the flow stops
				// and photoUri stays as before.
				File fileDir = new File(dirPath + "/galbs/");
				if (!fileDir.exists()) {
					boolean isDirCreated = fileDir.mkdirs();
					if (!isDirCreated) {
						Log.i(tag, context.getString(R.string.create_path_failure));
						return;
					}
				} else {
					// An existing folder is emptied of plain files first, so earlier photos and
					// temp files are removed before new ones are written.
					File[] files = fileDir.listFiles();
					for (File file : files) {
						if (file != null && file.isFile()) {
							file.delete();
						}
					}
				}
				String photoFullName = photoFileName + ".jpg";
				photoUri = Uri.fromFile(new File(fileDir.getAbsolutePath() + "/" + photoFullName));
				cropUri = FileUriUtils.toUri(this, new File(fileDir.getAbsolutePath() + "/" + photoFullName));
				tempPhotoUri = Uri.fromFile(new File(fileDir.getAbsolutePath() + "/temp_" + photoFullName));
				tempCropUri = FileUriUtils.toUri(this, new File(fileDir.getAbsolutePath() + "/temp_" + photoFullName));
				if (requestType == 1) {
					applyExistTitle();
				} else if (requestType == 2) {
					openGallery();
				}
			}
		}
	}
	/**
	 * Re-entered by EasyPermissions under code 128 once storage permission is granted, then it
	 * hands off to the gallery picker.
	 */
	@AfterPermissionGranted(128)
	private void openGallery() {
		@SuppressLint("InlinedApi") String[] params = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		if (!EasyPermissions.hasPermissions(this, params)) {
			EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage), 128, params);
		} else {
			AvatarDownloader.selectFromGallery((Activity)context, null);
		}
	}
	/**
	 * Re-entered under code 125 once camera permission is granted. The camera writes into
	 * tempCropUri, which the crop step for request code 1 then reads.
	 */
	@AfterPermissionGranted(125)
	public void applyExistTitle()
	{
		if(EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA))
		{
			AvatarDownloader.takePhoto((Activity)context,null,tempCropUri);
		}
		else
		{
			EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), 125, Manifest.permission.CAMERA);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.print("resultCode:" + resultCode + " data:" + data);
		switch (requestCode) {
			// Looks up the picked image's file path through MediaStore's DATA column and points
			// tempCropUri at it. It then crops from that file into photoUri at a 60dp square in
			// pixels.
			case 2:
				if (resultCode == Activity.RESULT_OK) {
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					if (data != null) {
						Uri selectedImage = data.getData();
						Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								int colIdx = cursor.getColumnIndex(filePathColumn[0]);
								String path = cursor.getString(colIdx);
								cursor.close();
								// Replacing tempCropUri here means the crop reads the gallery file
								// and not the temp camera file.
								tempCropUri = FileUriUtils.toUri(this, new File(path));
								if (photoUri != null) {
									pendingImagePath = photoUri.toString();
									int mImgSize = DensityUtils.dipToPx(context, 60.0F);
									AvatarDownloader.cropPhoto((Activity)context, null,tempCropUri,photoUri,mImgSize,mImgSize);
								}
							} else {
								cursor.close();
							}
						}
					}
				} else {
					pendingImagePath = null;
					Log.i(tag, context.getString(R.string.get_photo_from_gallery_failure));
				}
				break;
			// After a photo, the crop reads tempCropUri and writes photoUri. On a cancel,
			// pendingImagePath is cleared, so a later upload has nothing to send.
			case 1:
				//获取图片
				if (resultCode == Activity.RESULT_OK) {
					Log.i(tag, context.getString(R.string.photographs_success));
					int mImgSize = DensityUtils.dipToPx(context, 60.0F);
					if (photoUri != null) {
						pendingImagePath = photoUri.toString();
						AvatarDownloader.cropPhoto((Activity)context,null,tempCropUri,photoUri,mImgSize,mImgSize);
					}
				} else {
					pendingImagePath = null;
					Log.i(tag, context.getString(R.string.photographs_failure));
				}
				break;
			// Only a successful result under request code 3 starts the upload, which relies on
			// pendingImagePath set when the crop was started.
			case 3:
				if (resultCode == Activity.RESULT_OK) {
					uploadHeadImage();
				}
				break;
		}
	}

	/**
	 * A two-step upload. First a binary NameRequest with the guardian's phone goes to the
	 * user-manager URL; the JSON reply gives a state and an upload URL. Then the file is posted
	 * there as multipart.
	 */
	private void uploadHeadImage(){
	NetworkStatus networkStatus = new NetworkStatus(context);
	if(!(networkStatus.isMobileConnected() || networkStatus.isWifiConnected()))
	{
		ToastUtils.showToastWithDuration(context, this.getString(R.string.network_exception),Toast.LENGTH_SHORT);
	}
	else
	{

		if (pendingImagePath != null && !"".equals(pendingImagePath)) {
			// 去掉 "file://" 前缀得到本地路径
			localImagePath = pendingImagePath.substring(7, pendingImagePath.length());
		} else {
			localImagePath = null;
		}
		// An empty or null pending path skips the upload entirely, with no progress dialog and no
		// toast.
		if(!TextUtils.isEmpty(pendingImagePath )) {
			String phoneNumber=guardian.getPhone();
			DialogUtils.showProgress(context, 5);
			RequestInfo reqr = new RequestInfo(context, ProtocolConstants.ModuleType.USER_MANAGER, ProtocolConstants.Command.GUARDIAN_HEAD_IMAGE_REQUEST);
			NameRequest regItem = new NameRequest(reqr, phoneNumber);
			byte[] byteArray = regItem.newWriter().toByteArray();
			ByteArrayEntity byteArrayEntity = new ByteArrayEntity(byteArray);
			HttpHelper.post(context, context.getResources().getString(R.string.url_user_manager), byteArrayEntity, null, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					DialogUtils.dismissProgress();
					ErrorCodeHandler.showErrorToast(context,tag,-555);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					DialogUtils.dismissProgress();
					try {
						String content = new String(responseBody,"UTF-8");
						if (!TextUtils.isEmpty(content)) {
							UploadHeadImgResponse ret = GsonHelper.fromJson(content, UploadHeadImgResponse.class);
							int state = ret.getState();
							// Only state 1 leads to the file upload; any other state is shown
							// through ErrorCodeHandler.
							if (state == 1) {
								Log.i(tag, localImagePath);
								String sn = ret.getSn();
								String upLoadUrl = ret.getUpLoadUrl();
								// Cleared before the second request, so a repeat crop result
								// cannot reuse this path.
								pendingImagePath = null;
								File file = new File(localImagePath);
								// The file goes under the form field img with its own name.
								// parseNetworkResponse turns the body into a
								// CommonUploadResponseInfo, and onResponse casts it back and
								// handles it.
								OkHttpUtils.post()
										.addFile("img", file.getName(), file)
										.url(upLoadUrl)
										.build()
										.execute(new Callback() {
											public CommonUploadResponseInfo parseUploadResponse(Response response, int id) throws IOException {
												return GsonHelper.fromJson(response.body().string(), CommonUploadResponseInfo.class);
											}

											public void handleUploadResponse(CommonUploadResponseInfo arg0, int arg1) {
												int state = arg0.getState();
												// On state 1, the returned avatar URL is saved to
												// the guardian, and the view shows the local cropped
												// file rather than the remote URL.
												if(state==1){
													guardian.setHeadUrl(arg0.getAvatorUrl());
													guardianDao.modifyGuardian(guardian);
													if(cropUri!=null)
														imageLoader.displayImage(cropUri.toString(),headImageView,displayOptions);
												}else{
													ErrorCodeHandler.showErrorToast(context, tag, state);
												}

											}

											// A network error in the file upload shows code -1006,
											// unlike the -555 used for the first request.
											@Override
											public void onError(Call call, Exception e, int id) {
												ErrorCodeHandler.showErrorToast(context, tag, -1006);
											}

											@Override
											public void onResponse(Object o, int id) {
												handleUploadResponse((CommonUploadResponseInfo) o, id);
											}

											@Override
											public Object parseNetworkResponse(Response response, int id) throws IOException {
												return parseUploadResponse(response,id);
											}
										});

							} else {
								ErrorCodeHandler.showErrorToast(context, tag, state);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						ErrorCodeHandler.showErrorToast(context, tag, -555);
					}
				}
			});
		}
	}


}


}
