/*
 * Shows a user's photo album as a swipeable full-screen pager, loaded from the server for the uid
 * passed in the intent. For the user's own album it also offers upload, delete, and cropping the
 * current picture as avatar or profile background. Work moves through numbered activity requests.
 * Picking (1) or shooting (2) a photo opens ImagePreview (6), whose OK result starts UploadTask.
 * The avatar and background actions download the current picture in CutTask or CutBgTask, pass it
 * to the system crop activity (4 or 9), and upload the crop through SetTask or PutTask. pathName
 * is the shared state that each step writes before the next request reads it. The list of JSON
 * picture entries backs the adapter and is changed only in onPostExecute callbacks, on the UI
 * thread.
 */
package com.elvator.haoyoujie.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.adapter.ImageAdapter_big;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujied.util.AsyncImageLoader2;
import com.elvator.haoyoujied.util.FileUtils;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.WeiboContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.taptwo.android.widget.ViewFlow;

public class PhotoAlbum extends BaseActivity implements View.OnClickListener,
        ViewFlow.ViewSwitchListener {
    public static final int HEAD_UPDATE_G = 1;
    public static final int DELETE_HEAD = 2;
    public static final int ADD_PIC = 3;

    /**
     * Local file path of the image moving through the pick/shoot, preview and upload chain, or the
     * download, crop and upload chain. onActivityResult (requests 1 and 2) and the two cut tasks
     * write it; startPhotoZoom and the upload branches read it.
     */
    private String pathName;

    private View view_top;
    /**
     * Entries from the server's "data" array, indexed like the ViewFlow positions. Each entry is
     * read for "pic" (a path appended to the image base URL) and "id" (the key sent on delete).
     */
    private List<JSONObject> list = new ArrayList<JSONObject>();

    private Button imgview_left, imgview_right;
    private TextView text_center, text_set_icon, text_del_icon, tv_set_bg;

    private ViewFlow vf;
    private LinearLayout rl_bottom;
    private ImageAdapter_big imageAdapter;
    private ProgressDialog pd;
    private String uid;
    /**
     * Defaults to 2 when the intent carries no "from" extra, so the read-only view with hidden
     * controls is the fallback.
     */
    private int from;// 1:自己的相册,2:其他用户的相册
    
    /**
     * Created on demand before the camera output or a downloaded copy is written into it.
     */
    private File IMG_DIR = null;
    /**
     * Holds only a file name, not a full path. It is set before the camera is launched so that
     * request 2 can rebuild the path after the camera returns.
     */
    private String imgPath;
    /**
     * Cropped bitmap returned by the crop activity; it is wrapped in bd for the avatar case.
     */
    private Bitmap photo;
    /**
     * Full-size picture downloaded by CutTask or CutBgTask; onDestroy recycles it.
     */
    private Bitmap icon;
    private BitmapDrawable bd;
    /**
     * Set once photo has been wrapped in bd for the avatar, so that onDestroy leaves that bitmap
     * alone.
     */
    private boolean flag_bd = false;

    /**
     * Both the top and bottom pairs load the same two animation resources.
     */
    Animation sileTopIn, sileTopOut, sileBottomIn, sileBottomOut;
    /**
     * Whether the top and bottom bars are shown; each tap reported by the adapter's callback flips
     * it.
     */
    private boolean isVisible = true;
    
    /**
     * Taken from the intent and applied each time GetDataTask finishes loading.
     */
    private int position=0;//当前选中图片位置
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_album);
        getWindow().setBackgroundDrawable(null);

        IMG_DIR = new File(FileUtils.getIconDir());

        sileTopIn = AnimationUtils.loadAnimation(this, R.anim.push_down_in);
        sileTopOut = AnimationUtils.loadAnimation(this, R.anim.push_up_out);

        sileBottomIn = AnimationUtils.loadAnimation(this, R.anim.push_down_in);
        sileBottomOut = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
        
        icon = null;
        photo = null;
        vf = (ViewFlow) findViewById(R.id.gallery_vf);
        vf.setOnViewSwitchListener(this);

        rl_bottom = (LinearLayout) findViewById(R.id.rl_gallery_bottm);
        text_set_icon = (TextView) findViewById(R.id.View_set_icon);
        text_del_icon = (TextView) findViewById(R.id.View_del_icon);
        tv_set_bg = (TextView) findViewById(R.id.tv_set_bg);

        text_set_icon.setOnClickListener(this);
        text_del_icon.setOnClickListener(this);
        tv_set_bg.setOnClickListener(this);
        view_top = findViewById(R.id.top_bar);
        // Alpha is on a 0–255 scale, so 125 makes the bottom bar roughly half transparent.
        rl_bottom.getBackground().setAlpha(125);

        imgview_left = (Button) view_top.findViewById(R.id.btn_top_left);

        imgview_right = (Button) view_top.findViewById(R.id.btn_top_right);
        imgview_right.setOnClickListener(this);

        text_center = (TextView) view_top.findViewById(R.id.ww_top_center);

        imgview_left.setOnClickListener(this);
        Intent it = getIntent();
        // A value of 2 hides the bottom bar and the upload button; 1 keeps them.
        from = it.getIntExtra("from", 2);
        if (from == 2) {// 隐藏部分功能
            rl_bottom.setVisibility(View.GONE);
            imgview_right.setVisibility(View.GONE);
            imgview_right.setEnabled(false);
        }
        position = it.getIntExtra("position", 0);
        // "上传" means upload; this button opens the gallery/camera chooser in onClick.
        imgview_right.setText("上传");
        uid = it.getStringExtra("uid");
        // Loading starts straight away. Its result fills list, builds the adapter and jumps to
        // position.
        GetDataTask task = new GetDataTask();
        task.execute();
    }

    /**
     * Fetches the album entries for uid with the current token. It shows a progress dialog while
     * the call runs off the UI thread.
     */
    class GetDataTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            startProgressBar(null, "正在加载，请稍侯……");
        }

        @Override
        protected String doInBackground(Void... params) {
            String res = WeiboContext.getInstance().getUserUrl(
                    UserData.getInstance().token, uid, 1000);
            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            stopProgressBar();
            // A null or empty response takes the "no photos" branch. A non-empty response that
            // fails to parse still takes this branch, with list unchanged.
            if (!TextUtils.isEmpty(res)) {
                try {
                    JSONObject json = new JSONObject(res);
                    JSONArray array = json.getJSONArray("data");
                    // A missing or empty array skips the clear, so list keeps any earlier entries.
                    if (array != null && array.length() > 0) {
                        final int lenth = array.length();
                        list.clear();
                        for (int i = 0; i < lenth; i++) {
                            JSONObject obj = array.optJSONObject(i);
                            list.add(obj);
                        }
                    }
                } catch (JSONException e) {
                    Log.e(e.getMessage());

                }
                // The adapter is built and bound once; later loads only notify it of changes.
                if (imageAdapter == null) {
                    imageAdapter = new ImageAdapter_big(list,
                            PhotoAlbum.this, vf);
                    imageAdapter.setCallback(new ImageAdapter_big.ClickCallback() {

                        @Override
                        public void callback(int pos) {
                            // A tap on a picture toggles the overlays: hide both bars, or show the
                            // top bar again.
                            if (isVisible) {
                                rl_bottom.startAnimation(sileBottomIn);
                                rl_bottom.setVisibility(View.GONE);
                                view_top.startAnimation(sileTopIn);
                                view_top.setVisibility(View.GONE);
                                isVisible = false;

                            } else {
                                // In another user's album the bottom bar is never shown, even when
                                // the top bar returns.
                                if (from == 2) {
                                    rl_bottom.setVisibility(View.GONE);
                                } else {
                                    rl_bottom.startAnimation(sileBottomOut);
                                    rl_bottom.setVisibility(View.VISIBLE);
                                }
                                view_top.startAnimation(sileTopOut);
                                view_top.setVisibility(View.VISIBLE);
                                isVisible = true;
                            }
                        }
                    });
                    vf.setAdapter(imageAdapter);
                } else {
                    imageAdapter.notifyDataSetChanged();
                }
                // The title is 1-based. For example, position 3 in a five-item album reads "4/5".
                vf.setSelection(position);
                text_center.setText((vf.getSelectedItemPosition() + 1) + "/"
                        + list.size());
            } else {
                // "该用户没有上传照片哦" tells the viewer this user has no photos; "您还没有上传照片，点击右上角上传" tells
                // the owner there are none yet and to upload via the top-right button.
                if (from == 2) {
                    rl_bottom.setVisibility(View.GONE);
                    imgview_right.setVisibility(View.GONE);
                    Toast.makeText(PhotoAlbum.this, "该用户没有上传照片哦！",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PhotoAlbum.this, "您还没有上传照片，点击右上角上传",
                            Toast.LENGTH_LONG).show();
                }
                text_center.setText("暂无照片");
                // Both cases hide the bottom bar, because delete and set actions need a picture.
                rl_bottom.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent session calls are paired: onResume here and onPause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog belongs to this activity's window, so it is closed when leaving. pd becomes
        // null so the next start builds a new one.
        stopProgressBar();
        MobclickAgent.onPause(this);
    }

    /**
     * 启动进度框
     */
    private void startProgressBar(String title, String message) {
        // At most one dialog is kept in pd. A second call while one exists re-shows it, and the
        // title and message keep their first values.
        if (pd == null) {
            pd = ProgressDialog.show(PhotoAlbum.this, title, message);
        }
        pd.show();
    }

    /**
     * 关闭进度框
     */
    private void stopProgressBar() {
        // Safe to call when no dialog exists. Every task's onPostExecute that shows a result calls
        // it.
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Top-left button closes the screen.
        case R.id.btn_top_left:
            finish();
            break;
        case R.id.btn_top_right:
            // The chosen index decides the source: 0 is the gallery (request 1) and 1 is the
            // camera (request 2).
            final CharSequence[] items = { "相册", "拍照" };
            AlertDialog dlg = new AlertDialog.Builder(PhotoAlbum.this)
                    .setTitle("选择图片").setItems(items,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int item) {
                                    if (item == 1) {
                                        Intent getImageByCamera = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        if (!IMG_DIR.exists()) {
                                            IMG_DIR.mkdirs();
                                        }
                                        // The name is the current time in milliseconds plus
                                        // ".jpg", so each capture gets a new file.
                                        imgPath = System.currentTimeMillis()
                                                + ".jpg";
                                        Uri uri = Uri.fromFile(new File(
                                                IMG_DIR, imgPath));
                                        // With EXTRA_OUTPUT the camera writes the full image to
                                        // this file, so the result for request 2 only needs to
                                        // rebuild the path.
                                        getImageByCamera.putExtra(
                                                MediaStore.EXTRA_OUTPUT, uri);
                                        startActivityForResult(
                                                getImageByCamera, 2);
                                    } else {
                                        Intent getImage = new Intent(
                                                Intent.ACTION_GET_CONTENT);
                                        getImage.setType("image/*");
                                        // The picked content URI comes back in request 1 and is
                                        // resolved to a file path there.
                                        startActivityForResult(getImage, 1);
                                    }

                                }
                            }).create();
            dlg.show();
            break;
        case R.id.View_set_icon:
            // The same guard is repeated for all three picture actions: with no adapter or no
            // items there is nothing selected to act on.
            if (imageAdapter == null || imageAdapter.getCount() == 0) {
                Toast.makeText(PhotoAlbum.this, "亲，您的相册目前还没有一张照片哟！",
                        Toast.LENGTH_LONG).show();
                break;
            }
            try {
                // For example, a "pic" of "/u/abc.jpg" gives the base URL plus "/u/abc.jpg". Its
                // last segment, "/abc.jpg", later becomes the local file name.
                String imagUrl = list.get(vf.getSelectedItemPosition()).getString(
                        "pic");
                String image_path = "http://open.photoapp.example/api/640" + imagUrl;
                // CutTask downloads the picture off the UI thread, then opens a square crop.
                CutTask task = new CutTask();
                task.execute(image_path);
            } catch (JSONException e) {
                Log.e(e.getMessage());
            }

            break;
        case R.id.tv_set_bg:
            if (imageAdapter == null || imageAdapter.getCount() == 0) {
                Toast.makeText(PhotoAlbum.this, "亲，您的相册目前还没有一张照片哟！",
                        Toast.LENGTH_LONG).show();
                break;
            }
            try {
                String imagUrl = list.get(vf.getSelectedItemPosition()).getString(
                        "pic");
                String image_path = "http://open.photoapp.example/api/640" + imagUrl;
                // CutBgTask follows the same download path but asks for a 3:2 background crop.
                CutBgTask bgTask = new CutBgTask();
                bgTask.execute(image_path);
            } catch (JSONException e) {
                Log.e(e.getMessage());
            }
            break;
        case R.id.View_del_icon:
            if (imageAdapter == null || imageAdapter.getCount() == 0) {
                Toast.makeText(PhotoAlbum.this, "亲，您的相册目前还没有一张照片哟！",
                        Toast.LENGTH_LONG).show();
                break;
            }

            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setMessage("确定删除照片?");
            // Only the positive button deletes. The selection is read when the user confirms, not
            // when the dialog opens.
            ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        String id = list.get(vf.getSelectedItemPosition())
                                .getString("id");
                        DelTask task = new DelTask();
                        task.execute(id);
                    } catch (JSONException e1) {
                        Log.e(e1.getMessage());
                    }
                }
            });
            // A null listener just closes the dialog.
            ab.setNegativeButton("取消", null);
            ab.show();

            break;
        default:
            break;
        }

    }

    /**
     * Hands pathName to ImagePreview. An OK result for request 6 uploads that same path.
     */
    public void startPhotoZoom() {
        Intent intentGallery = new Intent(this, ImagePreview.class);
        intentGallery.putExtra("img_url", pathName);
        startActivityForResult(intentGallery, 6);
    }

    @Override
    protected void onStart() {
        Log.e("onStart");
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("onNewIntent is working");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so pathName keeps its earlier value.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            // The gallery result is a content URI. Its DATA column gives the real file path, which
            // is copied into IMG_DIR under a fresh timestamp name and then previewed. Any
            // exception is printed and the preview is skipped.
            case 1:// 从相册选图
                try {
                    imgPath = System.currentTimeMillis() + ".jpg";
                    pathName = IMG_DIR + File.separator + imgPath;
                    Uri originalUri = data.getData();
                    if (originalUri != null) {
                        Cursor cursor = getContentResolver().query(originalUri,
                                new String[] { MediaStore.Images.Media.DATA },
                                null, null, null);
                        cursor.moveToFirst();
                        // The DATA column of the returned row is read as the source file path.
                        String newImgPath = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        cursor.close();
                        FileUtils.copyTo(newImgPath, pathName);
                        startPhotoZoom();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:// 拍照
                // imgPath was set when the camera was launched; this joins it with IMG_DIR to get
                // the file the camera wrote.
                pathName = IMG_DIR + File.separator + imgPath;
                startPhotoZoom();
                break;
            // Requests 4 and 6 share the progress dialog. 6 uploads pathName as is. 4 reads the
            // cropped bitmap from the "data" extra (asked for with return-data), overwrites the
            // file at pathName with it and sets it as the avatar.
            case 4://裁剪头像
            case 6:// 预览后上传
                try {
                    if (pathName != null) {
                        // This dialog is closed by the onPostExecute of UploadTask or SetTask.
                        startProgressBar(null, "正在上传，请稍侯……");
                        Log.e(requestCode+"");
                        if (requestCode == 6) {
                            UploadTask task = new UploadTask();
                            task.execute(pathName);
                        } else {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                photo = extras.getParcelable("data");
                                // bd is kept for SetTask, which stores it in UserData once the
                                // server accepts the avatar.
                                bd = new BitmapDrawable(photo);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                photo.compress(CompressFormat.JPEG, 80, stream);
                                File file = new File(pathName);
                                FileOutputStream out = new FileOutputStream(file);
                                if (photo.compress(CompressFormat.JPEG, 100, out)) {
                                    out.flush();
                                    out.close();
                                }
                                // photo is now reachable through bd, so onDestroy must not recycle
                                // it.
                                flag_bd = true;
                                SetTask task = new SetTask();
                                task.execute(pathName);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Same as request 4 but for the 3:2 background crop, and the file is uploaded with
            // PutTask.
            case 9://裁剪背景
                try {
                    if (pathName != null) {
                        // PutTask's onPostExecute closes this dialog.
                        startProgressBar(null, "正在上传，请稍侯……");
                        if (data != null) {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                photo = extras.getParcelable("data");
                                bd = new BitmapDrawable(photo);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                photo.compress(CompressFormat.JPEG, 80, stream);
                                File file = new File(pathName);
                                FileOutputStream out = new FileOutputStream(file);
                                if (photo.compress(CompressFormat.JPEG, 100, out)) {
                                    out.flush();
                                    out.close();
                                }
                                PutTask task = new PutTask();
                                task.execute(pathName);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // photo is recycled only when it was not handed out as the avatar drawable.
        if (photo != null && !flag_bd) {
            photo.recycle();
        }
        if (icon != null && !icon.isRecycled()) {
            icon.recycle();
        }

    }

    /**
     * Uploads the file at the given path. When ret is 0, the album is fetched again in the same
     * background call so the new picture appears.
     */
    class UploadTask extends AsyncTask<String, Void, Void> {

        /**
         * Built off the UI thread and applied in onPostExecute. It stays null when the upload
         * fails, the refetch's ret is non-zero, or the refetched array is empty; the old list is
         * then kept.
         */
        private List<JSONObject> fresh;

        @Override
        protected Void doInBackground(String... params) {
            String pic = params[0];
            String res = WeiboContext.getInstance().Add_Pic(
                    UserData.getInstance().token, pic);
            if (res != null) {

                try {
                    JSONObject obj = new JSONObject(res);
                    int ret = obj.getInt("ret");
                    // ret 0 means the upload was accepted. Otherwise errcode -111 gets a toast
                    // saying the picture is too big, and any other errcode is silent.
                    if (ret == 0) {
                        String result = WeiboContext.getInstance().getUserUrl(
                                UserData.getInstance().token, uid, 1000);
                        JSONObject json = new JSONObject(result);
                        int rs = json.getInt("ret");
                        if (rs == 0) {
                            final JSONArray array = json.getJSONArray("data");
                            if (array != null && array.length() > 0) {
                                fresh = new ArrayList<JSONObject>();
                                final int lenth = array.length();
                                for (int i = 0; i < lenth; i++) {
                                    JSONObject jobj = array.optJSONObject(i);
                                    fresh.add(jobj);
                                }
                            }
                        }
                    }else{
                        if(obj.getInt("errcode")==-111){
                            // Toast 只能在主线程显示
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PhotoAlbum.this, "您选择的图片太大啦", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    Log.e(e.getMessage());
                }

            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            stopProgressBar();
            // The adapter is refreshed, or built by a new load when none exists yet, and selection
            // moves to the first item whenever pictures exist. Other screens learn of the change
            // through the UpdateAlbum broadcast.
            if (fresh != null) {
                // Contents are replaced in place; the list field itself is never reassigned.
                list.clear();
                list.addAll(fresh);
            }
            if (imageAdapter == null) {
                new GetDataTask().execute();
            } else {
                imageAdapter.notifyDataSetChanged();
            }
            if (list != null && !list.isEmpty()) {
                vf.setSelection(0);
            }
            updateUserAlbum();
        }
    }

    @Override
    public void onSwitched(View view, int position) {
        Log.e("currentIndex:" + position);
        text_center.setText((position + 1) + "/" + list.size());
    }

    public void updateUserAlbum() {
        // Other screens listening for this action reload their album view.
        Intent intent = new Intent("com.elvator.haoyoujie.ui.UserDetail.UpdateAlbum");
        sendBroadcast(intent);
    }

    /**
     * Deletes the picture with the given id on the server. On success it removes the selected
     * entry locally and fixes the selection.
     */
    class DelTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String id = params[0];
            String res = WeiboContext.getInstance().Head_DELETE(
                    UserData.getInstance().token, id);
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            // No dialog is opened for deletes, so this only closes one left open by another task.
            stopProgressBar();
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // ret is read as a string here and compared with "0".
                    String reCode = obj.getString("ret");
                    if (reCode.equals("0")) {
                        // For example, with 3 items, deleting index 1 leaves 2 items; 1 < 2, so
                        // index 1 stays selected and shows the next picture. Deleting index 2
                        // leaves 2 items; 2 is not less than 2, so index 1 is selected and the
                        // title reads "2/2". When the only picture is removed, oldSel is 0 and
                        // neither branch runs.
                        int oldSel = vf.getSelectedItemPosition();
                        list.remove(vf.getSelectedItemPosition());

                        imageAdapter.notifyDataSetChanged();
                        if (oldSel < list.size()) {
                            vf.setSelection(oldSel);
                        } else if (oldSel != 0) {
                            vf.setSelection(oldSel - 1);
                        }

                        text_center.setText((vf.getSelectedItemPosition() + 1)
                                + "/" + list.size());
                        // Tells other screens the album changed, the same as after an upload.
                        updateUserAlbum();
                        Toast.makeText(PhotoAlbum.this, "删除成功", 3000).show();
                    } else {
                        Toast.makeText(PhotoAlbum.this, "删除失败", 3000).show();
                    }
                } catch (JSONException e) {
                    Log.e(e.getMessage());
                }
            } else {
                Toast.makeText(PhotoAlbum.this, "删除失败", 3000).show();
            }

        }

    }

    /**
     * Sends the cropped file as the new avatar. On success the in-memory avatar in UserData is
     * replaced with bd.
     */
    class SetTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String pic = params[0];
            String res = WeiboContext.getInstance().Head_Update(
                    UserData.getInstance().token, pic);
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            stopProgressBar();
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String reCode = obj.getString("ret");
                    if (reCode.equals("0")) {
                        Toast.makeText(PhotoAlbum.this, "设置成功", 2000).show();

                        UserData.getInstance().icon_image = bd;
                    } else {
                        Toast.makeText(PhotoAlbum.this, "设置失败", 2000).show();
                    }
                } catch (JSONException e) {
                    Log.e(e.getMessage());
                }
            } else {
                Toast.makeText(PhotoAlbum.this, "设置失败", 2000).show();
            }
        }
    }
    
    /**
     * Uploads the cropped file as the profile background. On success it clears bgitem, stores the
     * returned data.pic as the background and broadcasts UpdateBG. A response that fails to parse
     * is reported as a failure too.
     */
    class PutTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String pic = params[0];
            String res = WeiboContext.getInstance().set_bg(
                    UserData.getInstance().token, pic);
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            stopProgressBar();
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject obj = new JSONObject(result);
                    int reCode = obj.getInt("ret");
                    if (reCode == 0) {
                        Toast.makeText(PhotoAlbum.this, "设置成功", Toast.LENGTH_SHORT).show();
                        UserData.getInstance().bgitem = "";
                        // The background the app uses is the server's returned path, not the local
                        // file.
                        UserData.getInstance().background = obj.getJSONObject("data").getString("pic");
                        Intent it = new Intent("com.elvator.haoyoujie.ui.UserDetail.UpdateBG");
                        sendBroadcast(it);
                        Toast.makeText(PhotoAlbum.this, "设置成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PhotoAlbum.this, "设置失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.e(e.getMessage());
                    Toast.makeText(PhotoAlbum.this, "设置失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(PhotoAlbum.this, "设置失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Downloads the selected picture, saves it under IMG_DIR and sets pathName. It then opens the
     * system crop activity for a 1:1 crop at 300×300. The bitmap comes back in the result extras
     * under request 4.
     */
    class CutTask extends AsyncTask<String, Void, File> {

        @Override
        protected void onPostExecute(File result) {
            // A null file means the download gave no bitmap or writing it threw.
            if (result == null) {
                Toast.makeText(PhotoAlbum.this, "图片不存在", Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(Uri.fromFile(result), "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 300);
                intent.putExtra("outputY", 300);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, 4);
            }
            super.onPostExecute(result);
        }

        @Override
        protected File doInBackground(String... params) {
            try {
                // Download exceptions are printed, not rethrown; the null check below decides
                // whether any file is produced.
                icon = AsyncImageLoader2.loadImageFromUrl(params[0]);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            File file = null;
            if (icon != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                icon.compress(CompressFormat.JPEG, 80, stream);

                if (!IMG_DIR.exists()) {
                    IMG_DIR.mkdirs();
                }
                // Keeps everything from the last "/" onward, slash included. For example,
                // ".../u/abc.jpg" gives "/abc.jpg", so joining it to IMG_DIR needs no extra
                // separator.
                String imgpath = params[0].substring(params[0].lastIndexOf("/"));
                // The crop result branch for request 4 later overwrites this same file with the
                // cropped bitmap.
                pathName = IMG_DIR + imgpath;
                file = new File(pathName);
                FileOutputStream out;
                try {
                    out = new FileOutputStream(file);
                    if (icon.compress(CompressFormat.JPEG, 100, out)) {
                        out.flush();
                        out.close();
                    }
                } catch (Exception e) {
                    Log.e(e.getMessage());
                    // On a write error the method returns null, so onPostExecute shows the "图片不存在"
                    // (picture missing) toast.
                    file = null;
                }
            }
            return file;
        }

    }
    
   /**
    * Same download-and-save steps as CutTask, but the crop asks for a 3:2 aspect with 320×210
    * output and returns under request 9, which PutTask uploads as the background.
    */
   class CutBgTask extends AsyncTask<String, Void, File> {

        @Override
        protected void onPostExecute(File result) {
            if (result == null) {
                Toast.makeText(PhotoAlbum.this, "图片不存在", Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(Uri.fromFile(result), "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 3);
                intent.putExtra("aspectY", 2);
                intent.putExtra("outputX", 320);
                intent.putExtra("outputY", 210);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, 9);
            }

        }

        @Override
        protected File doInBackground(String... params) {
            File file = null;
            try {
                icon = AsyncImageLoader2.loadImageFromUrl(params[0]);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (icon != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                icon.compress(CompressFormat.JPEG, 80, stream);

                if (!IMG_DIR.exists()) {
                    IMG_DIR.mkdirs();
                }
                // The same naming as CutTask: the URL's last segment, slash included, joined to
                // IMG_DIR.
                String imgpath = params[0].substring(params[0].lastIndexOf("/"));
                pathName = IMG_DIR + imgpath;
                file = new File(pathName);
                FileOutputStream out;
                try {
                    out = new FileOutputStream(file);
                    if (icon.compress(CompressFormat.JPEG, 100, out)) {
                        out.flush();
                        out.close();
                    }

                } catch (Exception e) {
                    Log.e(e.getMessage());
                    // A null file makes onPostExecute show the missing-picture toast instead of
                    // opening the crop.
                    file = null;
                }
            }
            return file;
        }
    }
}
