/*
 * Runs the second registration step for a phone number passed in by the previous screen:
 * verification code, password, nickname and a cropped avatar lead to registration and then login.
 * A head tap asks for camera permission through MPermissions; the grant opens a popup for a camera
 * shot or gallery pick, which is cropped square and kept in the bitmap and file fields. Register
 * checks the form, hashes the password and opens a gender dialog whose confirm uploads the avatar,
 * registers with the returned URL, then logs in with the same hash. A 60-second timer gates
 * resending the code.
 */
package com.quarino.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarino.R;
import com.quarino.javabean.UserLoginByPhone;
import com.quarino.main.MainActivity;
import com.util.topbar.TopBar;
import com.utils.app.ActivityFrame;
import com.utils.app.BaseApp;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.DpOrSp2PxUtil;
import com.utils.tools.ImageToCorner;
import com.utils.tools.MD5;
import com.utils.tools.ScreenUtils;
import com.utils.tools.SharePreferenceMy;
import com.utils.tools.Toasts;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class ActRegister2 extends ActivityFrame implements View.OnClickListener {

    private TopBar mTopBar;
    private ImageButton mExit;
    private EditText code, password, nickName;
    private TextView regetCode;
    /**
     * MD5 hash of the trimmed password, set when register is pressed and reused by the register
     * request, the login request and the stored session.
     */
    private String SecPsw;
    /**
     * Gender code picked in the dialog (beast, tender, o, ym or yf); empty or null means nothing
     * picked and blocks confirm.
     */
    private String sex;

    /**
     * JPEG written in the crop branch of onActivityResult and sent by the avatar upload.
     */
    private File file;
    /**
     * Decoded cropped avatar; validate treats null as no avatar chosen.
     */
    private Bitmap bitmap;
    private ImageView head;
    private Button register;

    /**
     * Request codes for onActivityResult; they differ from each other and from REQUEST_CODE_CAMERA
     * so one switch can tell each result apart.
     */
    private final int TAKE_BIG_PICTURE = 1;
    private final int CROP_BIG_PICTURE = 2;
    private final int CHOOSE_PICTURE = 3;

    /**
     * Target for the camera shot and for every crop output.
     */
    private static final String IMAGE_FILE_LOCATION = "file:///sdcard/head.jpg";//temp file
    private static final String IMAGE_NAME = "head.jpg";
    /**
     * Where the crop writes; set before each camera or gallery crop so the CROP_BIG_PICTURE branch
     * can decode from it.
     */
    private Uri imageUri;//The Uri to store the big bitmap

    /**
     * Phone number from the launching intent, sent with the code resend, registration and login.
     */
    private String tel;
    /**
     * Current gender dialog; validate dismisses it when present, and register failures dismiss it,
     * which makes the register button clickable again.
     */
    private AlertDialog dialog;
    private CountDownTimer ct;
    /**
     * Must match the code handled by ActRegister2$$PermissionProxy and the annotations on
     * requestCameraSuccess and requestCameraFailed.
     */
    private static final int REQUEST_CODE_CAMERA = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar(R.layout.act_register2);
        initView();
    }

    private void initView() {
        mTopBar = (TopBar) findViewById(R.id.topbar);
        mExit = (ImageButton) mTopBar.findViewById(R.id.iv_back);
        mExit.setOnClickListener(this);


        // The launching intent must carry extras with phoneNumber; getExtras() returns null when
        // there are none, and this line would then throw.
        tel = getIntent().getExtras().getString("phoneNumber");
        head = (ImageView) findViewById(R.id.head);
        code = (EditText) findViewById(R.id.code);
        // Compound drawables need bounds before they are drawn, so each icon is sized from dp to
        // pixels before being attached.
        Drawable drawable1 = getResources().getDrawable(R.drawable.icon_yanzhengma);         //首先获得图片信息，然后对信息的尺寸改变，最后在设置EditText的字符显示
        if (null != drawable1)
            drawable1.setBounds(0, 0, DpOrSp2PxUtil.dp2pxConvertInt(this, 13), DpOrSp2PxUtil.dp2pxConvertInt(this, 13));
        code.setCompoundDrawables(drawable1, null, null, null);
        password = (EditText) findViewById(R.id.password);
        Drawable drawable2 = getResources().getDrawable(R.drawable.icon_suo);
        if (null != drawable2)
            drawable2.setBounds(0, 0, DpOrSp2PxUtil.dp2pxConvertInt(this, 12), DpOrSp2PxUtil.dp2pxConvertInt(this, 16));
        password.setCompoundDrawables(drawable2, null, null, null);
        nickName = (EditText) findViewById(R.id.nickName);
        Drawable drawable3 = getResources().getDrawable(R.drawable.icon_nicheng);
        if (null != drawable3)
            drawable3.setBounds(0, 0, DpOrSp2PxUtil.dp2pxConvertInt(this, 13), DpOrSp2PxUtil.dp2pxConvertInt(this, 13));
        nickName.setCompoundDrawables(drawable3, null, null, null);
        regetCode = (TextView) findViewById(R.id.regetCode);
        register = (Button) findViewById(R.id.register);
        //1000ms刷新一次剩余时间
        ct = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                regetCode.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                // The resend click compares against this exact text, so both strings must stay
                // identical.
                regetCode.setText("重新获取验证码");
            }
        };
        ct.start();

        regetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks during the countdown see the seconds label and do nothing; the timer
                // restarts before the request goes out, so a second tap is blocked at once.
                if ("重新获取验证码".equals(regetCode.getText())) {
                    ct.start();
                    Map<String, String> map = new HashMap<>();
                    map.put("phoneNumber", tel);
                    map.put("type", "register");

                    new HttpUtil(AppURL.getCode, map, ActRegister2.this, false) {
                        @Override
                        protected void onUIThread(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONObject body = jsonObject.getJSONObject("body");
                                String smsId = body.getString("smsId");

                                // The new smsId replaces the stored one, which the register
                                // request later sends with the typed captcha; parse errors are
                                // only logged and keep the old id.
                                SharePreferenceMy.setAuthId(ActRegister2.this, smsId);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        @Override
                        protected void onFailure() {

                        }
                    };

                }
            }
        });

        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome comes back through onRequestPermissionsResult and MPermissions,
                // which calls requestCameraSuccess or requestCameraFailed.
                MPermissions.requestPermissions(ActRegister2.this, REQUEST_CODE_CAMERA, Manifest.permission.CAMERA);
            }
        });

        nickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts display weight: characters 32 to 122 weigh 1, all others 2, capped at 20.
                // For "abc" plus nine Chinese characters the sum reaches 21 at index 11, so the
                // text is cut to its first 11 characters, weight 19.
                int mTextMaxlenght = 0;
                Editable editable = nickName.getText();
                // Counting runs over the trimmed text, so when a cut happens the surrounding
                // spaces are dropped too.
                String str = editable.toString().trim();
                int selEndIndex = Selection.getSelectionEnd(editable);
                for (int j = 0; j < str.length(); j++) {
                    char charAt = str.charAt(j);
                    if (charAt >= 32 && charAt <= 122) {// 字符
                        mTextMaxlenght += 1;
                    } else {// 中文字符
                        mTextMaxlenght += 2;
                    }
                    if (mTextMaxlenght > 20) {
                        String newStr = str.substring(0, j);
                        // setText fires this watcher again; the shortened text is within 20, so
                        // the second pass changes nothing.
                        nickName.setText(newStr);
                        editable = nickName.getText();
                        int newLen = editable.length();
                        // The old cursor end may lie past the shortened text, so it is clamped to
                        // the new length before being restored.
                        if (selEndIndex > newLen) {
                            selEndIndex = editable.length();
                        }
                        Selection.setSelection(editable, selEndIndex);
                        Toasts.showShort("最大长度为20个字符或10个汉字");
                        break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        register.setOnClickListener(new View.OnClickListener() {

            // Views of the latest dialog, reassigned on each register click so setbackground
            // always acts on the dialog on screen.
            private TextView tv_yeshou, tv_tunv, tv_buxiang, tv_yaonan, tv_kunv;
            private ImageView sex_yeshou, sex_tunv, sex_buxiang, sex_yaonan, sex_kunv;
            // Resets all five icons and labels to the unselected look with grey #4B4451 text, then
            // gives the chosen one its highlighted icon and blue #30A2DD text, so exactly one
            // option looks selected.
            private void setbackground(ImageView iv,int res,TextView tv){
                sex_yeshou.setBackgroundResource(R.drawable.icon_yeshou);
                sex_tunv.setBackgroundResource(R.drawable.icon_tunv);
                sex_buxiang.setBackgroundResource(R.drawable.sex_buxiang);
                sex_yaonan.setBackgroundResource(R.drawable.icon_yaonan);
                sex_kunv.setBackgroundResource(R.drawable.icon_shuainv);
                iv.setBackgroundResource(res);
                tv_yeshou.setTextColor(Color.parseColor("#4B4451"));
                tv_tunv.setTextColor(Color.parseColor("#4B4451"));
                tv_buxiang.setTextColor(Color.parseColor("#4B4451"));
                tv_yaonan.setTextColor(Color.parseColor("#4B4451"));
                tv_kunv.setTextColor(Color.parseColor("#4B4451"));
                tv.setTextColor(Color.parseColor("#30A2DD"));
            }

            @Override
            public void onClick(View v) {
                if (validate()) {

                    // Hashed once here; the upload, register and login callbacks read this field
                    // rather than the password box.
                    SecPsw = MD5.encrypt(password.getText().toString().trim());

                    // Blocks a second dialog while this one is open; the dismiss listener below
                    // makes register clickable again.
                    register.setClickable(false);

                    // Clears a choice from an earlier dialog; a null value stays null, and
                    // confirm's TextUtils.isEmpty treats both alike.
                    if (sex != null)
                        sex = "";
                    // The dialog is shown before it has a layout; the layout is attached at the
                    // end of this handler with setView and setContentView.
                    dialog = new AlertDialog.Builder(ActRegister2.this).create();
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();

                    final View view = LayoutInflater.from(ActRegister2.this).inflate(R.layout.dialog_sex, null);
                    final Button btn = (Button) view.findViewById(R.id.confirm);

                    sex_yeshou = (ImageView)view.findViewById(R.id.sex_yeshou);
                    sex_tunv = (ImageView)view.findViewById(R.id.sex_tunv);
                    sex_buxiang = (ImageView)view.findViewById(R.id.sex_buxiang);
                    sex_yaonan = (ImageView)view.findViewById(R.id.sex_yaonan);
                    sex_kunv = (ImageView)view.findViewById(R.id.sex_yaonv);
                    tv_yeshou = (TextView)view.findViewById(R.id.tv_yeshou);
                    tv_tunv = (TextView)view.findViewById(R.id.tv_tunv);
                    tv_buxiang = (TextView)view.findViewById(R.id.tv_buxiang);
                    tv_yaonan = (TextView)view.findViewById(R.id.tv_yaonan);
                    tv_kunv = (TextView)view.findViewById(R.id.tv_yaonv);

                    sex_yeshou.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each option stores its code in sex, which the register request sends
                            // as gender.
                            sex = "beast";
                            setbackground(sex_yeshou,R.drawable.click_yeshou,tv_yeshou);
                        }
                    });
                    sex_tunv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sex = "tender";
                            setbackground(sex_tunv,R.drawable.click_tunv,tv_tunv);
                        }
                    });
                    sex_buxiang.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sex = "o";
                            setbackground(sex_buxiang,R.drawable.click_buxiang,tv_buxiang);
                        }
                    });
                    sex_yaonan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sex = "ym";
                            setbackground(sex_yaonan,R.drawable.click_yaonan,tv_yaonan);
                        }
                    });
                    sex_kunv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sex = "yf";
                            setbackground(sex_kunv,R.drawable.click_kunv,tv_kunv);
                        }
                    });
                    // Width is five-sixths of the screen, e.g. a 1080 px screen gives a 900 px
                    // dialog.
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    params.width = ScreenUtils.getScreenWidth(ActRegister2.this) * 5 / 6;
                    dialog.getWindow().setAttributes(params);

                    // Any dismissal, by outside touch or by a failure path below, turns the
                    // register button back on.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            register.setClickable(true);
                        }
                    });
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirm only warns until an option has been picked.
                            if (TextUtils.isEmpty(sex)) {
                                Toasts.showLong("请选择性别");
                            } else {
                                HashMap<String, String> map1 = new HashMap<>();
                                map1.put("type", "avatar");

                                // Step one of three: uploads the cropped JPEG as multipart field
                                // file named head.jpg with type avatar; a failed upload leaves the
                                // dialog open.
                                new HttpUtil(AppURL.uploadPic, file, IMAGE_NAME, "file", map1, ActRegister2.this, false) {
                                    @Override
                                    protected void onUIThread(String result) {
                                        JSONObject jsonObject = null;
                                        try {
                                            jsonObject = new JSONObject(result);
                                            // Expects body to be an array whose first entry holds
                                            // the stored image URL; a missing key throws
                                            // JSONException, which dismisses the dialog below.
                                            JSONArray body = jsonObject.getJSONArray("body");
                                            JSONObject object = body.getJSONObject(0);
                                            final String url = object.getString("url");

                                            Map<String, String> map = new HashMap<>();
                                            map.put("phoneNumber", tel);
                                            // smsId is the value saved by the last resend, sent
                                            // together with the code the user typed.
                                            map.put("smsId", SharePreferenceMy.getAuthId(ActRegister2.this));
                                            map.put("captcha", code.getText().toString().trim());
                                            map.put("name", nickName.getText().toString().trim());
                                            map.put("password", SecPsw);
                                            map.put("gender", sex);
                                            map.put("appOs", "Android " + Build.VERSION.RELEASE);
                                            map.put("avatar", url);

                                            // Step two: registers with the uploaded avatar URL;
                                            // success leads to step three, the login.
                                            new HttpUtil(AppURL.register, map, ActRegister2.this, false) {
                                                @Override
                                                protected void onUIThread(String result) {

                                                    // Logs in with the phone number and hash just
                                                    // registered, so the new account is signed in
                                                    // without a separate login screen.
                                                    Map<String, String> map = new HashMap<>();
                                                    map.put("phoneNumber", tel);
                                                    map.put("password", SecPsw);
                                                    map.put("mediaType", "my");
                                                    map.put("appOs", "Android " + Build.VERSION.RELEASE);

                                                    loginSys(map);

                                                }


                                                @Override
                                                protected void onFailure() {
                                                    // Dismissing returns the user to the form with
                                                    // register clickable again.
                                                    dialog.dismiss();

                                                }
                                            };
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            dialog.dismiss();
                                        }
                                    }

                                    @Override
                                    protected void onFailure() {

                                    }
                                };
                            }
                        }
                    });
                    dialog.setView(view, 0, 0, 0, 0);
                    dialog.setContentView(view);
                }
            }
        });
    }

    /**
     * Step three: sends the login request and, on a reply, copies the account fields into
     * SharePreferenceMy before switching to MainActivity; a failed request leaves this screen as
     * it is.
     */
    private void loginSys(Map map1) {
        new HttpUtil(AppURL.login, map1, ActRegister2.this, false) {
            @Override
            protected void onUIThread(String result) {
                Toasts.showShort("登录成功");
                BaseApp.isPhonenumberLogin = true;

                Gson gson = new Gson();
                UserLoginByPhone userLoginByPhone = gson.fromJson(result, UserLoginByPhone.class);
                SharePreferenceMy.setUserId(ActRegister2.this, userLoginByPhone.getBody()
                        .getUserId());
                SharePreferenceMy.setUserName(ActRegister2.this, userLoginByPhone.getBody()
                        .getName());
                // Stores the MD5 hash, not the typed password.
                SharePreferenceMy.setPSD(ActRegister2.this, SecPsw);
                SharePreferenceMy.setPhoneNumber(ActRegister2.this, tel);
                SharePreferenceMy.setAvatarUrl(ActRegister2.this, userLoginByPhone.getBody()
                        .getAvatar());
                SharePreferenceMy.setUserLoginId(ActRegister2.this, userLoginByPhone.getBody()
                        .getUserLoginId());

                // finish() removes this screen, so going back from MainActivity does not return to
                // registration.
                openActivity(MainActivity.class);
                finish();
            }


            @Override
            protected void onFailure() {

            }
        };
    }

    /**
     * 验证数据
     */
    private boolean validate() {
        // Checks run in order and stop at the first failure with one message: code, password
        // present, password at least 6 characters after trimming, nickname, then avatar; each
        // failure also dismisses an existing dialog.
        if (TextUtils.isEmpty(code.getText().toString().trim())) {
            Toasts.showLong("请输入验证码");
            if (dialog != null)
                dialog.dismiss();
            return false;
        } else if (TextUtils.isEmpty(password.getText().toString().trim())) {
            Toasts.showLong("请输入密码");
            if (dialog != null)
                dialog.dismiss();
            return false;
        } else if (password.getText().toString().trim().length() < 6) {
            Toasts.showLong("密码最少6位");
            if (dialog != null)
                dialog.dismiss();
            return false;
        } else if (TextUtils.isEmpty(nickName.getText().toString().trim())) {
            Toasts.showLong("请输入昵称");
            if (dialog != null)
                dialog.dismiss();
            return false;
        } else if (bitmap == null) {
            // bitmap is set only by a decoded crop, so an avatar must be picked before
            // registering.
            Toasts.showLong("请选择头像");
            if (dialog != null)
                dialog.dismiss();
            return false;
        }
        return true;

    }

    /**
     * Builds and shows a bottom popup each time permission is granted; its three buttons start a
     * camera shot, start a gallery pick, or just close it.
     */
    private void init() {
        final PopupWindow pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        final LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        View parent = findViewById(R.id.parent);

        Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);

        // Touching the page behind closes the popup and stops the slide-in animation.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera writes its full photo to the temp Uri; the TAKE_BIG_PICTURE result
                // then crops that file back into the same Uri.
                imageUri = Uri.parse(IMAGE_FILE_LOCATION);
                //create an intent with ACTION buildIn as MediaStore.ACTION_IMAGE_CAPTURE
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //set the big pic save directory
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                //onActivityResult
                startActivityForResult(intent, TAKE_BIG_PICTURE);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallery();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // The panel slides in while the popup is anchored at the bottom of the page view.
        ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
        pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so any earlier avatar stays.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_BIG_PICTURE:
                    // Camera result: crop the saved photo, with imageUri as both source and
                    // output.
                    cropImageUri(imageUri, CROP_BIG_PICTURE);
                    break;
                case CROP_BIG_PICTURE:
                    if (imageUri != null) {
                        // Decodes the crop output; a null bitmap means no avatar, so validate will
                        // still ask for one.
                        bitmap = decodeUriAsBitmap(imageUri);
                        if (bitmap == null) {
                            break;
                        }
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        baos.toByteArray();
                        // Shows a rounded copy, while the square bitmap is what gets saved and
                        // uploaded.
                        BitmapDrawable bd = new BitmapDrawable(ImageToCorner.toRoundCorner(bitmap, 800));
                        // setBackground exists from API 16, JELLY_BEAN; older devices use
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            head.setBackgroundDrawable(bd);
                        } else {
                            head.setBackground(bd);
                        }
                        try {
                            // Creates the pic directory under external storage if needed, then
                            // removes any old head.jpg so the upload sends this crop.
                            String path = Environment.getExternalStorageDirectory() + File.separator + "pic";
                            file = new File(path);
                            if (!file.exists()) {
                                file.mkdir();
                            }
                            file = new File(path + File.separator + IMAGE_NAME);
                            if (file.exists()) {
                                file.delete();
                            }
                            // Writes the square bitmap at JPEG quality 100; errors here are only
                            // logged.
                            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            bos.flush();
                            bos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case CHOOSE_PICTURE:
                    // Gallery result: data carries the Uri of the picked image.
                    if (data != null) {
                        // The crop goes to the temp file, never over the picked photo.
                        imageUri = Uri.parse(IMAGE_FILE_LOCATION);
                        cropImageUri(data.getData(), CROP_BIG_PICTURE);
                    }
                    break;
            }
        }
    }

    //截取图片
    private void cropImageUri(Uri uri, int requestCode) {
        // Asks a crop activity for a 1:1 region scaled to 320 x 320 JPEG, written to imageUri; the
        // result returns to onActivityResult under requestCode.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        //1:1 比例剪切图片
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //输出图片的大小像素
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("scale", true);//去黑边
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // With return-data false the image is not put in the result intent, so the crop branch
        // reads it from imageUri instead.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//图片输出格式
        intent.putExtra("noFaceDetection", true);//关闭人脸识别(face detection)
        startActivityForResult(intent, requestCode);
    }

    private void gallery() {
        // Picks any image from external media; the result arrives as CHOOSE_PICTURE.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, CHOOSE_PICTURE);

    }

    /**
     * Returns null when the Uri cannot be opened; BitmapFactory also yields null for data it
     * cannot decode.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks no longer update a label of a destroyed screen.
        ct.cancel();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to MPermissions, which routes request code 4 to the two annotated
        // methods below.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Called through MPermissions when camera access is granted: hides the soft keyboard if a
     * focused view has a window, then opens the photo source popup at the bottom.
     */
    @PermissionGrant(REQUEST_CODE_CAMERA)
    public void requestCameraSuccess() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                // 关闭软键盘
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        init();
    }

    /**
     * Called when camera access is denied; nothing else changes, so a later head tap asks again.
     */
    @PermissionDenied(REQUEST_CODE_CAMERA)
    public void requestCameraFailed() {
        Toasts.showShort("如您需要打开权限，还可以从系统设置-应用管理把相关权限开启");
    }
}
