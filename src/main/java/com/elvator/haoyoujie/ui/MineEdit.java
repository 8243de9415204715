/*
 * Lets the signed-in user edit their profile and manage profile photos. onCreate binds the views.
 * initialData then fills them from the shared UserData singleton and starts GetDataTask, which
 * loads up to three album thumbnails and an add tile. Tapping a row opens a date picker, a list
 * dialog, a province/city spinner dialog or an EditTextAct screen, and onActivityResult routes
 * each result back by its request code. save builds a User from the displayed text and PutTask
 * sends it; only on ret 0 is UserData updated, a broadcast sent and the activity closed. A picked
 * or captured photo goes through ImagePreview (request 6) before UploadTask posts it and reloads
 * the album.
 */
package com.elvator.haoyoujie.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.R;
import com.elvator.haoyoujie.adapter.CityAdapter;
import com.elvator.haoyoujie.app.TimeCache;
import com.elvator.haoyoujie.bean.Entry;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.json.bean.User;
import com.elvator.haoyoujie.widget.BorderImageView;
import com.elvator.haoyoujied.util.Const;
import com.elvator.haoyoujied.util.FileUtils;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.MapUtil;
import com.elvator.haoyoujied.util.ToolUtils;
import com.elvator.haoyoujied.util.WeiboContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资料页
 */
public class MineEdit extends BaseActivity implements View.OnClickListener {
    /**
     * Clickable rows. addListener registers each one with this activity, and onClick routes taps
     * by view id.
     */
    private RelativeLayout rl_birthday, rl_love, rl_location, rl_location_ever, rl_inter_tag, rl_desc, rl_school, rl_job, rl_sign,
            rl_personpage;
    /**
     * Display fields for the profile values. save reads their current text, so whatever they show
     * is exactly what gets sent to the server.
     */
    private TextView text_center, text_sex, text_birthday, text_love, text_location, text_inter_tag, text_shcool, text_personpage, text_sign,
            text_job, text_location_ever, text_desc;
    private EditText text_nick;
    private Button  img_left, img_right;
    private View    view_top;
    /** 宽，高 */
    int             width, height;
    private Spinner  sp_pro, sp_city;
    /**
     * pd is created once in onCreate and shown by PutTask during a save. pd2 is created lazily by
     * startProgressBar for photo uploads and set back to null when it is dismissed.
     */
    public ProgressDialog             pd, pd2;

    /** 相应的省，市 */
    public int       num_city = 0, num_pro = 0;
    /** 所选省、市编码 */
    public String    pro_code, city_code;
    /** 是否结婚 */
    public int       is_marry=0;

    private LinearLayout album_area;

    /**
     * JSON objects of the album entries shown, rebuilt on every GetDataTask result.
     */
    private List<JSONObject>       list;

    /**城市列表适配器*/
    public static CityAdapter       adapter_city;
    /**弹出框*/
    AlertDialog.Builder    d_love, d_location;
    /**
     * User built by save. PutTask.onPostExecute copies its values into UserData, so it must still
     * hold the submitted values when the task returns.
     */
    User u;
    ArrayAdapter<Entry>           proAdapter;
    ArrayAdapter<Entry>           cityAdapter;
    /**
     * Province list, rebuilt by initProvince each time the location dialog opens. Positions in
     * this list are the province spinner positions.
     */
    List<Entry>                       proList           = null;
    /**
     * City list for the current province, replaced by a new list on each initCity call. Any
     * adapter must be rebuilt to see the new list.
     */
    List<Entry>                       cityList          = null;
    public static final int         UPDATE_USER_INFO  = 0x01;
    /**
     * Directory from FileUtils.getIconDir. Gallery picks are copied here and camera shots are
     * written here.
     */
    private File IMG_DIR = null;
    /**
     * pathName is the full path of the photo in progress, and imgPath is its file name. Being
     * static, both outlive any single activity instance.
     */
    private static String pathName;
    private static String imgPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mine_edit);

        // width is later used by GetDataTask to size the album tiles.
        width = this.getWindowManager().getDefaultDisplay().getWidth();
        height = this.getWindowManager().getDefaultDisplay().getHeight();

        view_top = findViewById(R.id.mineinfo_top);
        img_left = (Button) view_top.findViewById(R.id.btn_top_left);
        img_right = (Button) view_top.findViewById(R.id.btn_top_right);

        text_center = (TextView) view_top.findViewById(R.id.ww_top_center);

        text_desc = (TextView) findViewById(R.id.text_desc);
        text_birthday = (TextView) findViewById(R.id.text_birthday_mineinfo);
        text_location = (TextView) findViewById(R.id.text_location_mineinfo);
        text_location_ever = (TextView) findViewById(R.id.text_location_ever_info);

        text_love = (TextView) findViewById(R.id.text_love_mineinfo);
        text_nick = (EditText) findViewById(R.id.text_name_mineinfo);
        text_personpage = (TextView) findViewById(R.id.text_personpage_info);
        text_sex = (TextView) findViewById(R.id.text_sex_mineinfo);

        text_shcool = (TextView) findViewById(R.id.text_education_info);
        text_inter_tag = (TextView) findViewById(R.id.text_inter_tag);
        text_sign = (TextView) findViewById(R.id.text_sign);
        text_job = (TextView) findViewById(R.id.text_job);

        rl_desc = (RelativeLayout) findViewById(R.id.rl_desc);
        rl_school = (RelativeLayout) findViewById(R.id.rl_education_info);
        rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday_info);
        rl_job = (RelativeLayout) findViewById(R.id.rl_job);
        rl_sign = (RelativeLayout) findViewById(R.id.rl_sign);
        rl_location = (RelativeLayout) findViewById(R.id.rl_loaction);
        rl_love = (RelativeLayout) findViewById(R.id.rl_loveinfo);
        rl_personpage = (RelativeLayout) findViewById(R.id.rl_personpage);
        rl_location_ever = (RelativeLayout) findViewById(R.id.rl_location_ever);

        rl_inter_tag = (RelativeLayout) findViewById(R.id.rl_inter_tag);
        album_area = (LinearLayout) findViewById(R.id.album_area);

        // One dialog is shared by every save.
        pd = new ProgressDialog(this);
        pd.setMessage("正在保存...");
        // initialData writes into the views found above, so it must run after them; the listeners
        // are attached last.
        initialData();
        addListener();
    }

    private void addListener() {

        rl_birthday.setOnClickListener(this);
        rl_love.setOnClickListener(this);
        rl_school.setOnClickListener(this);
        rl_location.setOnClickListener(this);
        rl_personpage.setOnClickListener(this);
        rl_inter_tag.setOnClickListener(this);
        rl_desc.setOnClickListener(this);
        rl_job.setOnClickListener(this);
        rl_sign.setOnClickListener(this);
        rl_location_ever.setOnClickListener(this);

        img_left.setOnClickListener(this);
        img_right.setOnClickListener(this);
    }

    UserData user;
    /**
     * Fills every field from UserData, builds the love dialog and starts the album load. Any
     * Throwable (for example an index out of range in Const.SEX or Const.ISMARRY) is only logged,
     * and the steps after it are skipped, including the album load.
     */
    private void initialData() {
        IMG_DIR  = new File(FileUtils.getIconDir());
        try {
            user = UserData.getInstance();
            
            text_center.setText(user.nick);
            is_marry = user.isMarry;
            
            text_nick.setText(user.nick);
            // Puts the cursor at the end of the nickname so typing appends to it.
            Editable edit = text_nick.getText();
            int position = edit.length();
            Selection.setSelection(edit, position);
            text_sex.setText(Const.SEX[user.sex]);
            
            int year  =  user.birthYear;
            int month  =  user.birthMonth;
            int day  =  user.birthDay;
            // Calendar months are zero-based, hence month - 1. For example, stored 1990/7/5 sets
            // MONTH 6 and formats as "1990-07-05".
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month - 1);
            c.set(Calendar.DATE, day);
            SimpleDateFormat sdf_time = new SimpleDateFormat("yyyy-MM-dd");
            
            text_birthday.setText(sdf_time.format(c.getTime()));

            text_love.setText(Const.ISMARRY[is_marry]);
            text_location.setText(user.location);
            text_sign.setText(user.signature);
            text_job.setText(user.job);
            text_inter_tag.setText(user.hobby);
            text_shcool.setText(user.graduated);
            text_location_ever.setText(user.frequented);
            text_desc.setText(user.desc);
            text_personpage.setText(user.homePage);
            // 是否结婚的弹窗;
            createLoveDialog();
            GetDataTask task = new GetDataTask();
            task.execute();
        } catch (Throwable e) {
            Log.e(e.getMessage());
        }
    }

    /**
     * 选择的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only RESULT_OK results are handled; a cancelled picker, camera or editor leaves
        // everything unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    try {
                        // A timestamp file name gives each pick its own file. The picked image is
                        // copied into IMG_DIR and the copy is previewed.
                        imgPath = System.currentTimeMillis() + ".jpg";
                        pathName = IMG_DIR+File.separator+imgPath;
                        Uri originalUri = data.getData();
                        if (originalUri != null) {
                            ContentResolver cr = this.getContentResolver();
                            // The DATA column of the first row is read as the file path of the picked
                            // image. An empty cursor or a null query result throws here and is
                            // swallowed by the catch.
                            Cursor cursor = cr.query(originalUri, null, null, null, null);
                            cursor.moveToFirst();
                            String newImgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            cursor.close();
                            FileUtils.copyTo(newImgPath, pathName);
                            startPhotoZoom();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // The camera wrote to IMG_DIR/imgPath through the EXTRA_OUTPUT set in
                    // AddClick, so pathName is rebuilt from that same name.
                    pathName = IMG_DIR+File.separator+imgPath;
                    startPhotoZoom();
                    break;
                case 4:
                case 6:
                    try {

                        if (pathName != null) {
                            startProgressBar(null, "正在上传，请稍侯……");
                            Log.e(requestCode+"");
                            // The upload runs only for request 6, the ImagePreview result, using
                            // the pathName set by request 1 or 2.
                            if (requestCode == 6) {
                                UploadTask task = new UploadTask();
                                task.execute(pathName);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Requests 10001 to 10007 come back from EditTextAct, with the edited text in the
                // "data" extra. The request code chosen in onClick decides which field receives
                // it.
                case 10001:
                    text_job.setText(data.getStringExtra("data"));
                    break;
                case 10002:
                    text_sign.setText(data.getStringExtra("data"));
                    break;
                case 10003:
                    text_inter_tag.setText(data.getStringExtra("data"));
                    break;
                case 10004:
                    text_shcool.setText(data.getStringExtra("data"));
                    break;
                case 10005:
                    text_personpage.setText(data.getStringExtra("data"));
                    break;
                case 10006:
                    text_location_ever.setText(data.getStringExtra("data"));
                    break;
                case 10007:
                    text_desc.setText(data.getStringExtra("data"));
                    break;

            }
        }
    }

    public void updateUserAlbum() {
        // Broadcasts this action so that a receiver for it can refresh the album.
        Intent it = new Intent("com.elvator.haoyoujie.ui.UserDetail.UpdateAlbum");
        sendBroadcast(it);
    }

    /**
     * Sends pathName to ImagePreview and waits for its result under request 6, which starts the
     * upload.
     */
    public void startPhotoZoom() {
        Intent intent = new Intent(MineEdit.this,  ImagePreview.class);
        intent.putExtra("img_url", pathName);
        startActivityForResult(intent, 6);
    }
    /**
     * Picking an item stores its index in is_marry and shows its label; save sends the index.
     * Builder.show creates a fresh dialog on every call, so the builder can be reused.
     */
    private void createLoveDialog() {
        d_love = new AlertDialog.Builder(MineEdit.this);
        d_love.setTitle("情感状态");
        d_love.setItems(Const.ISMARRY, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                is_marry = which;
                text_love.setText(Const.ISMARRY[which]);
            }
        });
        d_love.create();
    }

    /**
     * Rebuilt every time the location row is tapped. The current label is split on one space, and
     * only a result with exactly two parts preselects anything. For example, "A B" gives province
     * "A" and city "B"; any other shape falls back to position 0 in both spinners.
     */
    private void createLocationDialog() {
        String proVal = "";
        String cityVal = "";
        String addr = text_location.getText().toString();
        if (!TextUtils.isEmpty(addr)) {
            String[] addrArr = addr.split(" ");
            if (addrArr != null && addrArr.length == 2) {
                proVal = addrArr[0];
                cityVal = addrArr[1];
            }
        }
        d_location = new AlertDialog.Builder(MineEdit.this);
        d_location.setTitle("所在地");
        ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.screendialog4, null);
        sp_pro = (Spinner) view.findViewById(R.id.spn_pro_mine);
        sp_city = (Spinner) view.findViewById(R.id.spn_city_mine);
        initProvince();
        // 定义下拉框
        proAdapter = new ArrayAdapter<Entry>(this, R.drawable.drop_list_hover, proList);
        proAdapter.setDropDownViewResource(R.drawable.drop_list_ys);
        sp_pro.setAdapter(proAdapter);
        // Positions are matched by display value, not by code. initCity must run with the chosen
        // province's code before the city adapter is built over cityList.
        int proPos = getProvincePos(proVal);
        sp_pro.setSelection(proPos);
        num_pro = proPos;
        pro_code = proList.get(num_pro).getKey();
        initCity(pro_code);
        sp_pro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing province rebuilds cityList and the city adapter. num_city goes back to
                // the first city when the province actually changes.
                if (position != num_pro) {
                    num_city = 0;
                }
                // initCity assigns a new list to cityList, so a fresh adapter has to be set, or
                // the city spinner would keep showing the old province's cities.
                pro_code = proList.get(position).getKey();
                num_pro = position;
                initCity(pro_code);
                sp_pro.setSelection(num_pro, true);
                cityAdapter = new ArrayAdapter<Entry>(MineEdit.this, R.drawable.drop_list_hover, cityList);
                cityAdapter.setDropDownViewResource(R.drawable.drop_list_ys);
                sp_city.setAdapter(cityAdapter);
                sp_city.setSelection(num_city, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                sp_pro.setSelection(num_pro);
            }
        });
        cityAdapter = new ArrayAdapter<Entry>(MineEdit.this, R.drawable.drop_list_hover, cityList);
        cityAdapter.setDropDownViewResource(R.drawable.drop_list_ys);
        sp_city.setAdapter(cityAdapter);
        int cityPos = getCityPos(cityVal);
        sp_city.setSelection(cityPos);
        num_city = cityPos;

        sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // city_code changes only through this listener. save uses it when it is non-null.
                num_city = position;
                city_code = cityList.get(position).getKey();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        d_location.setView(view);
        d_location.setNegativeButton("取消", null);
        d_location.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The label is rebuilt from the codes through MapUtil. The next opening parses
                // this label, but save sends the codes, not the text.
                text_location.setText(MapUtil.getProvince(pro_code)+" " + MapUtil.getCity(pro_code, city_code));
            }
        });
        d_location.create();
        d_location.show();
    }

    @Override
    public void onClick(View v) {
        Intent it;
        switch (v.getId()) {
            case R.id.rl_birthday_info:
                // Parses the displayed date and falls back to UserData when it is empty.
                // "1990-07-05" gives year "1990", then substring(5, 7) = "07" and substring(8) =
                // "05". "1990-7-5" gives "7" and "5". Both forms assume a four-digit year.
                String birthday = text_birthday.getText().toString();
                int year_info = user.birthYear;
                int month_info = user.birthMonth;
                int day_info = user.birthDay;
                if (!TextUtils.isEmpty(birthday)) {
                    year_info = Integer.parseInt(birthday.substring(0, birthday.indexOf("-")));
                    month_info = Integer.parseInt(birthday.substring(5, birthday.lastIndexOf("-")));
                    day_info = Integer.parseInt(birthday.substring(birthday.lastIndexOf("-") + 1));
                }

                DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Only the year is checked. The gap to the current year must be strictly
                        // between 12 and 100, so with current year Y, years Y-99 through Y-13
                        // pass. Others get the age toast and leave the label unchanged.
                        if (TimeCache.getInstance().getCurrentYear()-year > 12 && TimeCache.getInstance().getCurrentYear()-year < 100) {
                            // Written without zero padding, for example "1990-7-5". Both the
                            // parsing here and the parsing in save handle this form.
                            text_birthday.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        } else {
                            Toast.makeText(MineEdit.this, R.string.reigst_ps_age, 1000).show();
                        }
                    }
                }, year_info, month_info - 1, day_info);
                dpd.setTitle("修改生日");
                dpd.show();
                break;

            case R.id.rl_loveinfo:
                d_love.show();
                break;
            case R.id.rl_loaction:
                createLocationDialog();
                break;
            case R.id.rl_sign:
                // Each EditTextAct launch passes the current text and a title resource. The
                // request code pairs the result with this field in onActivityResult.
                it = new Intent(this, EditTextAct.class);
                it.putExtra("data", text_sign.getText());
                it.putExtra("title", R.string.title_sign);
                startActivityForResult(it, 10002);
                break;
            case R.id.rl_job:
                it = new Intent(this, EditTextAct.class);
                it.putExtra("data", text_job.getText());
                it.putExtra("title", R.string.title_job);
                startActivityForResult(it, 10001);
                break;
            case R.id.rl_inter_tag:
                it = new Intent(this, EditTextAct.class);
                it.putExtra("data", text_inter_tag.getText());
                it.putExtra("title", R.string.title_hobby);
                startActivityForResult(it, 10003);
                break;
            case R.id.rl_education_info:
                it = new Intent(this, EditTextAct.class);
                it.putExtra("data", text_shcool.getText());
                it.putExtra("title", R.string.title_school);
                startActivityForResult(it, 10004);
                break;
            case R.id.rl_location_ever:
                it = new Intent(this, EditTextAct.class);
                it.putExtra("data", text_location_ever.getText());
                it.putExtra("title", R.string.title_often);
                startActivityForResult(it, 10006);
                break;
            case R.id.rl_personpage:
                it = new Intent(this, EditTextAct.class);
                it.putExtra("data", text_personpage.getText());
                it.putExtra("title", R.string.title_home_page);
                startActivityForResult(it, 10005);
                break;
            case R.id.rl_desc:
                it = new Intent(this, EditTextAct.class);
                it.putExtra("data", text_desc.getText());
                it.putExtra("title", R.string.title_desc);
                startActivityForResult(it, 10007);
                break;
            case R.id.btn_top_left:
                finish();
                break;
            case R.id.btn_top_right:
                save();
                break;
        }

    }

    /**
     * Builds cityList from MapUtil.map_city for the given province code, in the map's iteration
     * order. A code with no entry yields null, and entrySet then throws.
     */
    private void initCity(String pro) {
        new MapUtil();
        Map<String, String> map_city_now = MapUtil.map_city.get(pro);
        cityList = new ArrayList<Entry>();
        Iterator<Map.Entry<String, String>> iter = map_city_now.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String val = entry.getValue();
            Entry e = new Entry();
            e.setKey(key);
            e.setVal(val);
            cityList.add(e);
        }
    }

    /**
     * Builds proList from MapUtil.map_province in iteration order. Entry keys are province codes
     * and values are display names.
     */
    private void initProvince() {
        new MapUtil();
        proList = new ArrayList<Entry>();
        Iterator<Map.Entry<String, String>> iter = MapUtil.map_province.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String val = entry.getValue();
            Entry e = new Entry();
            e.setKey(key);
            e.setVal(val);
            proList.add(e);
        }
    }

    /**
     * Linear search by display value. It returns 0 when no entry matches or proList is null, so
     * the first province becomes the default.
     */
    private int getProvincePos(String proId) {
        if (proList != null) {
            for (int i = 0; i < proList.size(); i++) {
                Entry e = proList.get(i);
                if (e.getVal().equals(proId)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Same search over cityList. It must run after initCity for the selected province, and returns
     * 0 when nothing matches.
     */
    private int getCityPos(String cityId) {
        if (proList != null) {

            for (int i = 0; i < cityList.size(); i++) {
                Entry e = cityList.get(i);
                if (e.getVal().equals(cityId)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * An empty nickname shows a toast and returns before any User is sent. The other fields are
     * sent as displayed, even when empty.
     */
    private void save() {
        u = new User();
        if (TextUtils.isEmpty(text_nick.getText().toString())) {
            Toast.makeText(MineEdit.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        u.setNick(text_nick.getText().toString());

        // Same date parsing as the birthday row. When the label is empty, the birth fields are
        // left unset on u.
        String birth = text_birthday.getText().toString();
        if (!TextUtils.isEmpty(birth)) {
            u.setBirthyear(Integer.parseInt(birth.substring(0, birth.indexOf("-"))));
            u.setBirthMonth(Integer.parseInt(birth.substring(5, birth.lastIndexOf("-"))));
            u.setBirthDay(Integer.parseInt(birth.substring(birth.lastIndexOf("-") + 1)));
        }

        u.setLocationEven(text_location_ever.getText().toString());
        u.setHobby(text_inter_tag.getText().toString());
        u.setSignature(text_sign.getText().toString());
        u.setJob(text_job.getText().toString());
        // pro_code and city_code are set only once the location dialog has been opened. Until then
        // the stored codes are sent instead.
        u.setProvinceCode(pro_code != null ? pro_code : user.provinceCode);
        u.setCityCode(city_code != null ? city_code : user.cityCode);
        u.setIntroduction(text_desc.getText().toString());
        u.setIsMarry(is_marry);
        u.setHomePage(text_personpage.getText().toString());
        u.setSchool(text_shcool.getText().toString());
        // Sex cannot be edited here, so the stored value is sent back unchanged.
        u.setSex(user.sex);
        // PutTask reads u and is_marry again after the server replies.
        PutTask task = new PutTask();
        task.execute(u);

    }

    /**
     * 用户资料上传
     */
    class PutTask extends AsyncTask<User, Void, String> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the saving dialog is visible during
            // the request.
            pd.show();
        }

        @Override
        protected String doInBackground(User... params) {
            // params[0] is the User built by save. The request is authorised with the token held
            // by UserData.
            User user = params[0];
            String res = WeiboContext.getInstance().updateUserInfo(UserData.getInstance().token, user);
            return res;
        }

        /*
         * 返回 { 'ret': 0, 'msg': ... }，ret 为 0 表示成功
         */
        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed first. An empty result, a non-zero ret or a JSONException
            // leaves the activity open; only the non-zero ret case shows the server message.
            pd.dismiss();
            Intent it = null;
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject obj = new JSONObject(result);
                    int ret = obj.getInt("ret");
                    if (ret == 0) {
                        // The shared UserData is updated only after the server returns ret 0.
                        // location is not copied back here.
                        user.nick = u.getNick();
                        user.birthDay = u.getBirthDay();
                        user.birthMonth   = u.getBirthMonth();
                        user.birthYear = u.getBirthyear();
                        user.cityCode = u.getCityCode();
                        user.graduated = u.getSchool();
                        user.homePage = u.getHomePage();
                        user.isMarry = is_marry;
                        user.job= u.getJob();
                        user.provinceCode = u.getProvinceCode();
                        user.sex = u.getSex();
                        user.frequented = u.getLocationEven();
                        user.desc=u.getIntroduction();
                        user.hobby = u.getHobby();
                        user.signature = u.getSignature();
                        Toast.makeText(MineEdit.this, "保存成功", 1000).show();
                        // After UserData is updated, this broadcast action and
                        // NewHyjActivity.notifyMine are triggered before the activity closes.
                        it = new Intent();
                        it.setAction("com.elvator.haoyoujie.content.TUserData");
                        sendBroadcast(it);
                        NewHyjActivity.notifyMine();
                        MineEdit.this.finish();
                    } else {
                        Toast.makeText(MineEdit.this, "保存失败 :" + obj.getString("msg"), 1000).show();
                    }
                } catch (JSONException e) {
                    Log.e(e.getMessage());
                }
            }
        }

    }

    class AddClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            CharSequence[] items = {"相册", "拍照" };
            AlertDialog dlg = new AlertDialog.Builder(MineEdit.this).setTitle("选择图片").setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // 这里item是根据选择的方式,
                    if (item == 1) {
                        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                        // The directory may not exist yet, and the camera needs it to write the
                        // output file.
                        if (!IMG_DIR.exists()) {
                            IMG_DIR.mkdirs();
                        }

                        imgPath = System.currentTimeMillis() + ".jpg";
                        Uri uri = Uri.fromFile(new File(IMG_DIR, imgPath));
                        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(getImageByCamera, 2);
                    } else {
                        Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
                        getImage.setType("image/*");
                        startActivityForResult(getImage, 1);
                    }
                }

            }).create();
            dlg.show();
        }

    }

    class GetDataTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Asks for the user's pictures, passing 3 along with the token and uid from UserData.
            String res = WeiboContext.getInstance().getUserUrl(UserData.getInstance().token, UserData.getInstance().uid, 3);
            return res;
        }

        /*
         * 返回的 data 数组中每项含 pic 等图片字段，最多显示前 3 张
         */
        @Override
        protected void onPostExecute(String res) {
            // Tile side in pixels: (width - ToolUtils.dip2px(25) - 30) / 4. For example, if width
            // is 720 and dip2px returns 50, size = (720 - 50 - 30) / 4 = 160.
            int size = (width - ToolUtils.dip2px(MineEdit.this, 25) - 30) / 4;
            if (!TextUtils.isEmpty(res)) {
                try {
                    // list is rebuilt on each load, matching the tiles made below.
                    list = new ArrayList<JSONObject>();
                    JSONObject json = new JSONObject(res);
                    JSONArray array = json.getJSONArray("data");
                    if (array != null && array.length() > 0) {
                        // Old tiles are cleared only when the array has items. With an empty array
                        // or a failed response, the existing views stay and another add tile is
                        // appended.
                        album_area.removeAllViews();
                        int lenth = array.length();
                        for (int i = 0; i < lenth; i++) {
                            // Only indices 0 to 2 become tiles. At index 3 the method returns, so
                            // with four or more entries the add tile below is not appended.
                            if (i < 3) {
                                JSONObject obj = array.optJSONObject(i);
                                list.add(obj);
                                String imagUrl = obj.getString("pic");
                                // pic is appended to a fixed image host prefix to form the
                                // thumbnail address.
                                String address = "http://images.example/api/160" + imagUrl;
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                                params.rightMargin = 10;
                                BorderImageView img = new BorderImageView(MineEdit.this);
                                img.setLayoutParams(params);
                                album_area.addView(img);
                                // Each tile keeps its index, so PhotoAlbum opens at that photo.
                                ImageClick click = new ImageClick(i);
                                img.setOnClickListener(click);
                                FileUtils.setBackground(MineEdit.this, img, address, R.drawable.imag_icon, album_area);
                            }
                            else {
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e(e.getMessage());
                }
            }
            // The add tile is appended last, after the thumbnails, and opens AddClick's source
            // chooser.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = 10;
            BorderImageView img = new BorderImageView(MineEdit.this);
            img.setLayoutParams(params);
            img.setBackgroundResource(R.drawable.album_add);
            img.setOnClickListener(new AddClick());
            album_area.addView(img);
        }
    }

    /**
     * Opens PhotoAlbum with from = 1, the tapped index and the current uid.
     */
    class ImageClick implements View.OnClickListener {
        int pos;

        public ImageClick(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            Intent it = new Intent(MineEdit.this, PhotoAlbum.class);
            it.putExtra("from", 1);
            it.putExtra("position", pos);
            it.putExtra("uid", UserData.getInstance().uid);
            startActivity(it);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Uploads the file at params[0], which is pathName from request 6. On ret 0 it reloads the
     * album, broadcasts the album update and shows a toast; other results only close the progress
     * dialog.
     */
    class UploadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String pic = params[0];
            String res = WeiboContext.getInstance().Add_Pic(UserData.getInstance().token, pic);
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            // Called before the result is checked, so the upload dialog closes even on failure.
            stopProgressBar();
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    int ret = obj.getInt("ret");
                    if (ret == 0) {
                        GetDataTask task = new GetDataTask();
                        task.execute();
                        updateUserAlbum();
                        
                        Toast.makeText(MineEdit.this, "上传成功", 3000).show();
                    }
                } catch (JSONException e) {
                    Log.e(e.getMessage());
                }

            }

        }

    }

    /**
     * Creates the dialog only while pd2 is null, so repeated calls reuse one dialog until
     * stopProgressBar clears it.
     */
    private void startProgressBar(String title, String message) {
        if (pd2 == null) {
            pd2 = ProgressDialog.show(MineEdit.this, title, message);
        }
        pd2.show();
    }

    /**
     * Setting pd2 to null makes the next startProgressBar build a fresh dialog.
     */
    private void stopProgressBar() {
        if (pd2 != null) {
            pd2.dismiss();
            pd2 = null;
        }
    }

}
