/*
 * Collects a registrant's real name, identity number, editWinxinNumber text and two photos (one
 * with the person, one of the ID card), then posts them together with a cellphone and password.
 * The host sets the cellphone and password through the setters. Tapping a photo area records the
 * target slot in isWithPeople and shows a popup. The popup starts the camera or the gallery, and
 * onActivityResult stores the returned path in that slot and shows it. The finish button validates
 * the input, encodes both photos as Base64 and posts them. On success it notifies the host
 * activity through UploadCheckListener.
 */
package cn.nortedex.broker.modules.register.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseFragment;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.modules.photo.activity.GalerryActivity;
import cn.nortedex.broker.modules.photo.model.ImageBucket;
import cn.nortedex.broker.modules.photo.model.ImageItem;
import cn.nortedex.broker.modules.photo.ui.SelectPopupWindow;
import cn.nortedex.broker.ui.BrokerEditText;
import cn.nortedex.broker.util.RegularUtils;
import cn.nortedex.broker.util.StringUtil;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.util.ImageUtils;
import cn.nortedex.common.util.ToastUtil;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class UpPhotoFragment extends BrokerBaseFragment {

    /**
     * Request codes passed to startActivityForResult; onActivityResult compares against the camera
     * and gallery codes to decide how to read the result.
     */
    public static final int REQUEST_CODE_CAPTURE_CAMEIA = 100;
    public static final int REQUEST_CODE_CROP_PHOTO = 101;
    public static final int REQUEST_CODE_CHOOSE_PHOTO = 102;
    /**
     * Camera captures are written under this external-storage directory; it is computed once when
     * the class loads, and getImageFromCamera creates it if it is missing.
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/nortedex/";
    //需要上传图片的最大个数
    public static final int MAX_PHOTO_NUMBER = 1;

    /**
     * Output target handed to the camera; onActivityResult takes the photo path from uncroppedUri,
     * so it must still hold the latest capture when the result arrives.
     */
    private File uncroppedFile;
    private Uri uncroppedUri;
    //图库中的图片文件夹
    private List<ImageBucket> buckets = null;
    //弹出框
    private SelectPopupWindow selectPopupWindow;
    private Button finishButton;

    private ImageView withPeopleImage;
    private ImageView idCardImage;

    private ImageView checkImage;
    private ViewGroup checkLayout;
    private TextView checkText;

    private BrokerEditText editName;
    private BrokerEditText editIdentityCode;
    private BrokerEditText editWinxinNumber;



    /**
     * Local paths of the two chosen photos; an empty string means none chosen yet, which the
     * finish validation tests with "".equals.
     */
    private String pathWithPeople = "";
    private String pathIdCard = "";

    //判断拍照片和身份证照片
    private boolean isWithPeople = false;

    //判断勾选状态false 未勾选   true 已勾选
    private boolean isCheck;

    /**
     * Supplied by the host through setCellphone and setPassWord and sent unchanged as form
     * parameters in doUpPics.
     */
    private String password;
    private String cellphone;
    private LoadingDialog loadingDialog;
    /**
     * Set in onAttach by casting the host activity, so a host that does not implement
     * UploadCheckListener fails there with a ClassCastException.
     */
    private UploadCheckListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (UploadCheckListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // initView must run before setListener, because setListener registers clicks on
        // checkLayout and finishButton, which initView looks up.
        mView = inflater.inflate(R.layout.fragment_register_up_photo, null);
        initView();
        setListener();
        return mView;
    }

    @Override
    public void initView() {
        finishButton = ((Button) mView.findViewById(R.id.btn_finish));
        withPeopleImage = (ImageView) mView.findViewById(R.id.iv_take_handler_photo);
        idCardImage = (ImageView) mView.findViewById(R.id.iv_take_photo);
        editName = (BrokerEditText) mView.findViewById(R.id.edit_name);
        editIdentityCode = (BrokerEditText) mView.findViewById(R.id.edit_identify_code);
        editWinxinNumber = (BrokerEditText) mView.findViewById(R.id.edit_weixin_number);

        checkLayout = (ViewGroup) mView.findViewById(R.id.layout_check);
        checkImage = (ImageView) mView.findViewById(R.id.iv_check);
        checkText = (TextView) mView.findViewById(R.id.tv_check);
        // Starts disabled; only the check toggle in onClick or doCheck turns it on again.
        finishButton.setEnabled(false);

        editName.addTextChangedListener(mWatcher);
        editIdentityCode.addTextChangedListener(mWatcher);
        editWinxinNumber.addTextChangedListener(mWatcher);

        // Each popup action starts its flow and then dismisses; which slot the result fills
        // depends on isWithPeople, set before the popup was shown.
        selectPopupWindow = new SelectPopupWindow(getActivity()) {
            @Override
            public void onTake() {
                getImageFromCamera();
                dismiss();
            }

            @Override
            public void onPick() {
                getImageFromPhotos();
                dismiss();
            }

            @Override
            public void onCancel() {
                dismiss();
            }
        };
    }

    @Override
    public void setListener() {
        checkLayout.setOnClickListener(this);
        mView.findViewById(R.id.layout_photo_with_people).setOnClickListener(this);
        mView.findViewById(R.id.layout_photo_id_card).setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The button state is set from the old isCheck before it flips, so ticking enables and
            // unticking disables; e.g. isCheck false gives setEnabled(true), the selected icon,
            // then isCheck true.
            case R.id.layout_check:
                if (isCheck) {
                    finishButton.setEnabled(!isCheck);
                    checkImage.setImageResource(R.mipmap.login_checkbox_normal);
                } else {
                    finishButton.setEnabled(!isCheck);
                    checkImage.setImageResource(R.mipmap.login_checkbox_selected);
                }
                isCheck = !isCheck;
                break;
            case R.id.btn_finish:
                // Checks run in order and the first failure shows its toast and returns, which
                // also skips super.onClick below; the upload starts only when name, ID number,
                // editWinxinNumber and both photo paths pass.
                if (editName.getText().toString().trim().isEmpty()) {
                    ToastUtil.showToast(mContext,getResources().getString(R.string.please_input_reality_name));
                    return;
                } else if (!RegularUtils.checkIdCardNo(editIdentityCode.getText().toString().trim())) {

                    ToastUtil.showToast(mContext,getResources().getString(R.string.please_input_identity_code));
                    return;
                } else if ("".equals(editWinxinNumber.getText().toString().trim())) {

                    ToastUtil.showToast(mContext,getResources().getString(R.string.please_input_weixin_code));
                    return;
                } else if("".equals(pathWithPeople)){
                    ToastUtil.showToast(mContext,getResources().getString(R.string.please_upload_identity_card));
                    return;
                }else if("".equals(pathIdCard)){
                    ToastUtil.showToast(mContext,getResources().getString(R.string.please_upload_identity_card_right_side));
                    return;
                }
                doUpPics();
                break;

            case R.id.layout_photo_with_people:
                hideKeyBord(activity);
                // Selects the slot that the next camera or gallery result fills; it keeps its
                // value until the other photo area is tapped.
                isWithPeople = true;
                selectPopupWindow.showAtLocation((View) mView.findViewById(R.id.layout_all), Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.layout_photo_id_card:
                hideKeyBord(activity);
                isWithPeople = false;
                selectPopupWindow.showAtLocation((View) mView.findViewById(R.id.layout_all), Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
        // Reached for every click except a finish tap that fails validation.
        super.onClick(view);
    }

    /**
     * 从相机获取图片
     *
     */
    private void getImageFromCamera() {
        // The camera writes into a file under ROOT_PATH, so mounted external storage is required;
        // otherwise only a toast is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            File tempRoot = new File(ROOT_PATH);
            if (!tempRoot.exists()) {
                tempRoot.mkdirs();
            }
            // The current millisecond count makes each capture a new file named like
            // uncropped<millis>.jpg; a createNewFile failure is only printed and the camera is
            // still launched.
            uncroppedFile = new File(ROOT_PATH + "uncropped" + System.currentTimeMillis() + ".jpg");
            if (!uncroppedFile.exists()) {
                try {
                    uncroppedFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            uncroppedUri = Uri.fromFile(uncroppedFile);
            // With EXTRA_OUTPUT the camera writes the full image to this file, which is why
            // onActivityResult reads the path from uncroppedUri rather than from the result
            // intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uncroppedUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
        } else {
            ToastUtil.showToast(mContext, "请确认已经插入SD卡");
        }
    }

    /**
     * 从图库获取图片
     */
    private void getImageFromPhotos() {
        // Clears the previous selection flags before the list is handed back to the gallery; on
        // the first visit buckets is still null and is sent as such.
        deleteAllInBucket();
        Intent intent = new Intent(mContext, GalerryActivity.class);
        intent.putExtra("data", (Serializable) buckets);
        intent.putExtra("number", MAX_PHOTO_NUMBER);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancel, leaves both paths and images
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
                if (isWithPeople) {
                    pathWithPeople = uncroppedUri.getPath();
                } else {
                    pathIdCard = uncroppedUri.getPath();
                }
                setImage2View();
            }
            // 从图库选择
            else if (requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
                // The gallery returns the whole bucket list; the chosen picture is found by
                // scanning for isSelected. The break leaves only the current bucket's loop, so if
                // several buckets hold a selected item, each is displayed in turn and the last one
                // found wins.
                buckets = (List<ImageBucket>) data.getSerializableExtra("result");
                if (buckets != null) {
                    for (int i = 0; i < buckets.size(); i++) {
                        List<ImageItem> images = buckets.get(i).imageList;
                        // Buckets whose imageList is null are skipped.
                        if (images == null)
                            continue;
                        for (int j = 0; j < images.size(); j++) {
                            ImageItem image = images.get(j);
                            if (image.isSelected) {
                                if (isWithPeople){
                                    pathWithPeople = image.imagePath;
                                } else {
                                    pathIdCard = image.imagePath;
                                }
                                setImage2View();
                                break;
                            }
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void deleteAllInBucket() {
        // buckets is null until the gallery has returned once, so there is nothing to clear.
        if (buckets == null)
            return;
        for (int i = 0; i < buckets.size(); i++) {
            List<ImageItem> images = buckets.get(i).imageList;
            for (int j = 0; j < images.size(); j++) {
                ImageItem image = images.get(j);
                image.isSelected = false;
            }
        }
    }
    private void setImage2View() {
        if (isWithPeople) {
            if (!StringUtil.isNull(pathWithPeople)) {
                if (withPeopleImage != null) {
                    BrokerApplication.getInstance().getImageLoader()
                            .displayImage("file:///" + pathWithPeople, withPeopleImage);
                }
            }
        } else {
            if (!StringUtil.isNull(pathIdCard)) {
                if (idCardImage != null){
                    BrokerApplication.getInstance().getImageLoader()
                            .displayImage("file:///" + pathIdCard, idCardImage);
                }
            }
        }
        checkPath();
    }

    /**
     * The dialog is created on the first upload and reused afterwards; onSuccess, onFailed,
     * onError and onNetworkDown each dismiss it.
     */
    private void doUpPics() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), "正在上传图片");
        }
        loadingDialog.show();
        // pathIdCard is sent as the back picture and pathWithPeople as the front picture; both are
        // compressed and encoded on the calling thread before the request is built.
        String idBackPicBase64Str = ImageUtils.bitmapToBase64(ImageUtils.compressImageFromFile(pathIdCard));
        String idFrontPicBase64Str = ImageUtils.bitmapToBase64(ImageUtils.compressImageFromFile(pathWithPeople));
        new HttpClient(mContext, "https://api.example:81/broker-api/broker/register2") {
            @Override
            protected void onFrozen(BaseResult res) {
            }

            @Override
            public void onSuccess(Response res) {
                // The host is told of success before the dialog is dismissed.
                listener.onUploadCheckSuccess();
                loadingDialog.dismiss();
            }

            @Override
            public void onFailed(BaseResult result) {
                // Shows the server's message from the failed result.
                ToastUtil.showToast(mContext, result.message);
                loadingDialog.dismiss();
            }

            @Override
            public void onError(HttpException e) {
                ToastUtil.showToast(mContext, e.toString());
                loadingDialog.dismiss();
            }

            @Override
            protected void onNetworkDown() {
                // Keeps the base class handling for a lost network, then hides the dialog.
                super.onNetworkDown();
                loadingDialog.dismiss();
            }
        }.addParameter("cellphone", cellphone).
                addParameter("password", password).
                addParameter("realName", editName.getText().toString().trim()).
                addParameter("idCode", editIdentityCode.getText().toString().trim()).
                addParameter("wechatCode", editWinxinNumber.getText().toString().trim()).
                addParameter("idFrontPicBase64Str", idFrontPicBase64Str).
                addParameter("idBackPicBase64Str", idBackPicBase64Str).
                post();
    }

    private void checkPath() {
    }

    /**
     * Must be called before the finish tap, since doUpPics reads cellphone and password directly.
     */
    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public void setPassWord(String password) {
        this.password = password;
    }

    /**
     * Enables finish only when the box is ticked and all three text fields are non-blank after
     * trimming; e.g. ticked with an empty editWinxinNumber keeps it disabled. Photos are not
     * checked here, only on the finish tap.
     */
    @Override
    protected void doCheck() {
        /** 判断输入框是否为""  */
        if(!isCheck || "".equals(editName.getText().toString().trim()) ||
                "".equals(editIdentityCode.getText().toString().trim()) ||
                "".equals(editWinxinNumber.getText().toString().trim())){

            finishButton.setEnabled(false);

        }else {
            finishButton.setEnabled(true);
        }
        super.doCheck();
    }

    /**
     * Implemented by the host activity; onUploadCheckSuccess is called once the registration post
     * succeeds.
     */
    public interface UploadCheckListener {
        void onUploadCheckSuccess();
    }
}
