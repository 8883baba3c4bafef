/*
 * Lets the user file a report against one order by choosing one or more complaint types in a
 * two-column grid, adding an optional message and attaching photos from the camera or a
 * multi-image picker. The order id comes from the launching intent. Photos arrive through
 * onActivityResult into the evidences list, and a SHOW_EVIDENCE message to the handler redraws the
 * horizontal photo strip on the main thread. Submitting needs at least one selected type. It then
 * posts a JSON body, or, when haveImgNum is above zero, hands the same fields and the photo paths
 * to postReport. Both callbacks re-enable the button, toast any server message and close the
 * screen when the code is 1.
 */
package com.cyrivia.otc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrivia.otc.adapter.EvidenceItemAdapter;
import com.cyrivia.otc.bean.Evidence;
import com.cyrivia.otc.util.BitmapUtil;
import com.cyrivia.otc.util.CameraUtil;
import com.cyrivia.otc.util.FileUtil;
import com.cyrivia.otc.util.JsonUtils;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.NetRequestUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.util.UrlUtil;
import com.cyrivia.otc.util.Utils;
import com.cyrivia.otc.view.NormalTitleBar;
import com.cyrivia.otc.view.PicChoosePushView;
import com.ok.coin.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.Call;
import okhttp3.Response;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * initListeners calls methods on the adapter that initData creates, so initData must run before
 * it.
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private NormalTitleBar titleBar;
    private Context mContext;
    private String orderID;
    /**
     * The six report types in display order. Index i is sent as type code i + 1 by getReportType,
     * so reordering the list changes the codes sent to the server.
     */
    private List<ReportType> list;
    private ReportTypeAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    private TextView tvReport;
    private PicChoosePushView picView;
    /**
     * Path of the file the camera writes to. It is set just before the camera opens and read back
     * when the camera result arrives.
     */
    private String picturePath;
    private ImageView chooseImg;
    /**
     * ALBUM_REQUEST_CODE and REQUEST_CODE_SELECT_IMG share one result branch in onActivityResult,
     * so both must stay different from CAMERA_REQUEST_CODE.
     */
    private static final int ALBUM_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int MAX_SELECT_COUNT = 9;
    private static final int REQUEST_CODE_SELECT_IMG = 3;
    /**
     * Photos shown in the strip and submitted with the report. Both the camera result and the
     * picker result add to it.
     */
    private List<Evidence> evidences;
    private String keyPicPath = "PIC_PATH";
    private EditText etReportContent;
    private RecyclerView eviRecyclerView;

    /**
     * The Message.what value that handleMessage reacts to.
     */
    private static final int SHOW_EVIDENCE = 4;

    //记录上传图片数量
    private int haveImgNum;
    /**
     * Reuses the value 1 of CAMERA_REQUEST_CODE. Permission results and activity results arrive
     * through different callbacks, so the shared value does not clash.
     */
    private final int requestCodeCameraAndSDCard = CAMERA_REQUEST_CODE;
    /**
     * Both permissions must be held before the photo dialog opens.
     */
    private String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private TextView tvHintChooseImg;
    /**
     * Cleared and refilled from evidences on every submit, just before it is sent.
     */
    private List<String> imgPath = new ArrayList<>();
    /**
     * Upper bound handed to the picker. It starts at 5 and drops by one per photo, so after two
     * camera shots the picker allows three more.
     */
    private int remainingImgNum = 5;

    @Override
    public void getIntentOnCreate(Bundle savedInstanceState) {
        mContext = this;
        Intent intent = getIntent();
        orderID = intent.getStringExtra(KeyUtil.get().getOrderID());
    }

    @Override
    public void initViews() {
        titleBar = getViewById(R.id.titleBar);
        recyclerView = getViewById(R.id.recyclerView);
        tvReport = getViewById(R.id.tvReport);
        chooseImg = getViewById(R.id.choose_img);
        etReportContent = getViewById(R.id.etReportContent);
        eviRecyclerView = getViewById(R.id.rv_evidence);
        tvHintChooseImg = getViewById(R.id.tv_chooseimg);
    }

    @Override
    public void initData() {
        // Hides the title bar's right-hand item and sets the screen title.
        titleBar.setRightVisible(View.GONE);
        titleBar.setTitle(R.string.str_report);

        list = new ArrayList<>();
        evidences = new ArrayList<>();

        // The order of these adds is the code order: the first entry is sent as 1 and the last as
        // 6.
        list.add(new ReportType(getString(R.string.str_report_response)));
        list.add(new ReportType(getString(R.string.str_report_cheat)));
        list.add(new ReportType(getString(R.string.str_report_induce)));
        list.add(new ReportType(getString(R.string.str_report_poor_attitude)));
        list.add(new ReportType(getString(R.string.str_report_ad_sham)));
        list.add(new ReportType(getString(R.string.str_report_other)));

        // Two columns, so the six types form three rows.
        gridLayoutManager = new GridLayoutManager(mBaseContext, 2);
        adapter = new ReportTypeAdapter(R.layout.item_list_report_type_text, list);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // The dialog is built only once, so running initData again keeps the existing dialog and
        // its listener.
        if (picView == null) {
            picView = new PicChoosePushView(mBaseContext);
            picView.setPhotoClickListener(new PicChoosePushView.PhotoClickListener() {
                @Override
                public void openCamera(Intent intent) {
                    picturePath = FileUtil.getBitmapDiskFile(mBaseContext);
                    CameraUtil.openCamera(mBaseActivity, CAMERA_REQUEST_CODE, picturePath);
                }

                @Override
                public void openAlbum(Intent intent) {
                    MultiImageSelector.create(mContext)
                            .showCamera(true)
                            .count(remainingImgNum)
                            .multi()
                            .start(mBaseActivity, REQUEST_CODE_SELECT_IMG);
                }
            });
        }
    }

    @Override
    public void initListeners() {
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvReport.setOnClickListener(this);
        // A tap flips the selected flag of that type, so several types can be selected at once.
        // notifyDataSetChanged makes convert redraw the highlight.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                boolean selected = list.get(position).selected;
                list.get(position).setSelected(!selected);
                adapter.notifyDataSetChanged();
            }
        });

        chooseImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.choose_img:
                // Without camera and storage permission, it asks for them and stops here.
                // onPermissionsGranted opens the dialog once both are granted.
                if (!EasyPermissions.hasPermissions(mBaseContext, permissions)) {
                    String rationale = getString(R.string.str_request_permission_title);
                    EasyPermissions.requestPermissions(this, rationale, requestCodeCameraAndSDCard, permissions);
                    return;
                }
                picView.show(this);
                break;

            case R.id.tvReport:
                // checkInput blocks the submit until at least one type is selected.
                if (!checkInput())
                    return;
                // The button stays disabled until a callback re-enables it, so a second tap cannot
                // send a second report while one is in flight.
                tvReport.setClickable(false);
                // Any attached image sends the upload variant. Otherwise only the form fields are
                // posted as JSON. The images sent are those still in the evidence list, so one the
                // user removed is not.
                imgPath.clear();
                for (Evidence evidence : evidences) {
                    imgPath.add(evidence.getEviPath());
                }
                if (haveImgNum > 0) {
                    requestReportWithImg(imgPath);
                } else {
                    requestReport();
                }
                break;
        }
    }

    /**
     * Only the report type is required. The message and the photos are optional.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(getReportType())) {
            // The format string is filled with the report-type label to name the missing field.
            showToastShort(String.format(getString(R.string.str_hint_choose_country_format), getString(R.string.str_report_type)));
            return false;
        }
        return true;
    }

    /**
     * Sends five fields: the order id, the comma-joined type codes, the message, and the openId
     * and token stored in preferences. The map is serialized to JSON and posted to the report URL.
     */
    private void requestReport() {
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put(KeyUtil.get().getOrderID(), orderID);
        params.put(KeyUtil.get().getType(), getReportType());
        // When Utils.isNull reports the message field, KeyUtil's empty-string value is sent in its
        // place.
        params.put(KeyUtil.get().getMessage(), Utils.isNull(etReportContent) ? KeyUtil.get().getEmptyStr() : etReportContent.getText().toString());
        params.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        params.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));

        NetRequestUtil.getInstance().post(UrlUtil.get().getReportUrl(), JsonUtils.toJsonStr(params), new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvReport.setClickable(true);
                    }
                });
                dismissProgressSync();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvReport.setClickable(true);
                    }
                });
                dismissProgressSync();
                // The body is read as text once. An empty body ends the callback after the button
                // is already clickable again.
                String data = response.body().string();
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(data);
                // fastjson's getIntValue returns 0 for a missing code. Only 1 closes the screen;
                // any other code leaves the form open for another try.
                int code = jsonObject.getIntValue(KeyUtil.get().getCode());
                String msg = jsonObject.getString(KeyUtil.get().getMsg());
                if (!TextUtils.isEmpty(msg)) {
                    showToastShortSync(msg);
                }
                if (code == 1) {
                    ReportActivity.this.finish();
                }

            }
        });
    }

    /**
     * Builds the same five fields as requestReport. It passes them as a map, together with the
     * image paths, to postReport instead of sending a JSON string.
     */
    private void requestReportWithImg(List<String> img) {
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put(KeyUtil.get().getOrderID(), orderID);
        params.put(KeyUtil.get().getType(), getReportType());
        params.put(KeyUtil.get().getMessage(), Utils.isNull(etReportContent) ? KeyUtil.get().getEmptyStr() : etReportContent.getText().toString());
        params.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        params.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));

        NetRequestUtil.getInstance().postReport(UrlUtil.get().getReportUrl(), params, img, new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvReport.setClickable(true);
                    }
                });
                dismissProgressSync();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvReport.setClickable(true);
                    }
                });
                dismissProgressSync();

                String data = response.body().string();
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(data);
                int code = jsonObject.getIntValue(KeyUtil.get().getCode());
                String msg = jsonObject.getString(KeyUtil.get().getMsg());
                if (!TextUtils.isEmpty(msg)) {
                    showToastShortSync(msg);
                }
                if (code == 1) {
                    ReportActivity.this.finish();
                }
            }
        });
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Nothing is drawn while the evidence list is empty.
            if (msg.what == SHOW_EVIDENCE && evidences.size() > 0) {
                LogUtil.i("选中图片数量：" + evidences.size());
                //添加图片
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mBaseActivity);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                eviRecyclerView.setLayoutManager(linearLayoutManager);
                EvidenceItemAdapter evidenceItemAdapter = new EvidenceItemAdapter(mContext, evidences);
                eviRecyclerView.setAdapter(evidenceItemAdapter);
                tvHintChooseImg.setVisibility(View.GONE);
                eviRecyclerView.setVisibility(View.VISIBLE);
                // The choose button is hidden only when the count is exactly 5. For example, three
                // camera shots plus two picked images hide it.
                if (haveImgNum == 5) {
                    chooseImg.setVisibility(View.INVISIBLE);
                }
            }

        }
    };

    /**
     * Returns the 1-based positions of the selected types joined by commas. For example, selecting
     * the second and fourth types gives "2,4". With nothing selected it returns KeyUtil's
     * empty-string value.
     */
    private String getReportType() {
        StringBuffer stringBuffer = new StringBuffer();

        List<Integer> selectedTypes = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelected()) {
                //type:1=响应缓慢,2=故意欺骗,3=诱导交易,4=态度恶劣,5=广告作假,6=其他
                selectedTypes.add(i + 1);
            }
        }
        if (selectedTypes.size() > 0) {
            for (int i = 0; i < selectedTypes.size(); i++) {
                stringBuffer.append(selectedTypes.get(i));
                // Adds a comma between entries but not after the last one.
                if (i != selectedTypes.size() - 1) {
                    stringBuffer.append(",");
                }
            }
            return stringBuffer.toString();
        }
        return KeyUtil.get().getEmptyStr();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        picView.show(this);

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // After a permanent denial only the system settings screen can grant access, so a dialog
        // leading there is shown. An ordinary denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale(R.string.str_need_permission_camera)
                    .build()
                    .show();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results return here, before any counter or list is changed.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                // The camera file is compressed and decoded in place, then counted and shown like
                // one album pick.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BitmapUtil.compressImageFile(mBaseContext, picturePath);
                        BitmapUtil.decodeFileBitmap(mBaseContext, picturePath, 0, 0);
                        // Each camera shot adds one to haveImgNum and takes one from
                        // remainingImgNum.
                        haveImgNum = haveImgNum + 1;
                        remainingImgNum = remainingImgNum - 1;
                        evidences.add(new Evidence(picturePath));
                        handler.sendEmptyMessage(SHOW_EVIDENCE);
                    }
                });

                break;

            case ALBUM_REQUEST_CODE:
            case REQUEST_CODE_SELECT_IMG:

                //选取图片
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<String> paths = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                        imgPath.addAll(paths);
                        // Both counters change by the full number of returned paths, including any
                        // blank ones, before the empty check.
                        haveImgNum = haveImgNum + paths.size();
                        remainingImgNum = remainingImgNum - paths.size();
                        if (paths.isEmpty()) {
                            return;
                        }
                        for (String path : paths) {
                            LogUtil.i("imgPath:---->" + path);
                            // Blank paths are not added to evidences.
                            if (!path.equals("")) {
                                //添加图片到集合
                                Evidence evidence = new Evidence(path);
                                evidences.add(evidence);
                            }

                            // One message is sent per path, so picking three images makes the
                            // strip redraw three times.
                            Message message = new Message();//创建message对象
                            message.what = SHOW_EVIDENCE;//为消息对象的msg.what属性赋值，
                            handler.sendMessage(message);
                        }
                    }
                }).start();

                break;

        }
    }

    @Override
    public int initLayoutID() {
        return R.layout.activity_report;
    }

    /**
     * Only the constructor that takes a layout and a list is used in this activity.
     */
    private class ReportTypeAdapter extends BaseQuickAdapter<ReportType, BaseViewHolder> {
        public ReportTypeAdapter(int layoutResId, @Nullable List<ReportType> data) {
            super(layoutResId, data);
        }

        public ReportTypeAdapter(@Nullable List<ReportType> data) {
            super(data);
        }

        public ReportTypeAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, ReportType item) {
            if (item == null) {
                return;
            }
            helper.setText(R.id.tvReportType, item.type);
            if (item.isSelected()) {
                helper.getView(R.id.tvReportType).setSelected(true);
            } else {
                helper.getView(R.id.tvReportType).setSelected(false);
            }
            helper.addOnClickListener(R.id.tvReportType);
        }
    }

    /**
     * A label and its selection flag, which starts as false.
     */
    private class ReportType {
        String type;
        boolean selected;

        public ReportType(String type) {
            this.type = type;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }


}
