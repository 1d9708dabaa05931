/*
 * Shows the contact screen for one waste collection office plus general inquiries. onCreate reads
 * the office name from the "office" extra and falls back to "南部" when it is empty. setOfficedata
 * then picks that office's phone number and builds its label, and init wires the buttons. Each
 * phone button goes through showTel, which asks for confirmation in a dialog and then opens the
 * dialer; each web button goes through WebView, which asks for confirmation and then opens the
 * page. Both share mAlert and mAlertD, so only one confirmation dialog can be on screen at a time,
 * and dismissAlert clears them for the next one.
 */
package jp.co.selratia.kawasakigarbageapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * お問い合わせページ
 */
public class Contact_Activity extends Activity implements View.OnClickListener {

    /**
     * Phone number of the chosen office. It is set only by setOfficedata and read when the office
     * button is pressed.
     */
    private String mOffice_tel;
    /**
     * setOfficedata indexes this array in its case order: 南部, 川崎, 中原, 宮前, 多摩. So entry 0 belongs
     * to the first case and entry 4 to the last.
     */
    private final String[] officetelnumber = {"044-266-5747","044-266-5747","044-411-9220","044-866-9131","044-933-4111"};
    /**
     * The builder for the current confirmation dialog, and the dialog it last showed. A non-null,
     * still-showing mAlertD makes showTel and WebView ignore new taps.
     */
    private AlertDialog.Builder mAlert = null;
    private AlertDialog mAlertD = null;
    /**
     * Built in setOfficedata before init runs, and put into the label from onResume.
     */
    private String mOffice_Name = "";    //事業所名
    private TextView mOffiice,title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_activity);
        //事業所名を取得
        Intent intent = getIntent();
        String mOfficeName = intent.getStringExtra("office");
        Log.d("office", "office : " + mOfficeName);
        // An empty extra selects the first office, so the screen still names an office and has a
        // number for it.
        if(mOfficeName.equals("")){
            mOfficeName = "南部";
        }
        //セットした事業所名からテンプレートに当てはめる
        setOfficedata(mOfficeName);

        init();
    }

    /**
     * 表示がされている時
     */
    @Override
    public void onResume() {
        super.onResume();
        // Title and office label are set again on every resume; the views were found earlier by
        // init in onCreate.
        title.setText(getString(R.string.pagename_contact));
        //新しい窓口を再設定
        mOffiice.setText(mOffice_Name);
    }

    private void init() {
        LinearLayout naviCon = (LinearLayout)findViewById(R.id.navi_contact);
        title = (TextView)naviCon.findViewById(R.id.navi_title);
        ImageButton naviBtn = (ImageButton)naviCon.findViewById(R.id.navi_btn);
        // The navigation bar's buttons are hidden and disabled. The back button still gets this
        // listener, but onClick has no case for it.
        naviBtn.setEnabled(false);
        naviBtn.setVisibility(View.INVISIBLE);

        ImageButton naviBackBtn = (ImageButton)naviCon.findViewById(R.id.navi_backbtn);
        naviBackBtn.setOnClickListener(this);
        naviBackBtn.setEnabled(false);
        naviBackBtn.setVisibility(View.INVISIBLE);

        //表示するごみ収集の窓口名の定義
        mOffiice = (TextView)findViewById(R.id.contact_officelab);

        ImageButton offceTelBtn = (ImageButton)findViewById(R.id.contact_offcebtn);
        offceTelBtn.setOnClickListener(this);
        ImageButton sodaiTelBtn = (ImageButton)findViewById(R.id.contact_sodai_telbtn);
        sodaiTelBtn.setOnClickListener(this);
        ImageButton sodaiWeb = (ImageButton)findViewById(R.id.contact_sodai_webbtn);
        sodaiWeb.setOnClickListener(this);
        ImageButton cityWebBtn = (ImageButton)findViewById(R.id.contact_city_webbtn);
        cityWebBtn.setOnClickListener(this);
        ImageButton gomiRecycleWebBtn = (ImageButton)findViewById(R.id.contact_gomirecycling_webbtn);
        gomiRecycleWebBtn.setOnClickListener(this);
        ImageButton kawasakiAppWebBtn = (ImageButton)findViewById(R.id.contact_kawasakiapp_webbtn);
        kawasakiAppWebBtn.setOnClickListener(this);
    }

    /**
     * 呼び出し事業所のデータの設定
     * @param officename 事業所名
     */
    private void setOfficedata(String officename){
        // A name that matches no case leaves mOffice_tel as it was (null on the first call), yet
        // the label below is still built from that name.
        switch (officename){
            case "南部" :
                //南部生活環境事業所
                mOffice_tel = officetelnumber[0];
                break;
            case "川崎" :
                //川崎生活環境事業所
                mOffice_tel = officetelnumber[1];
                break;
            case "中原" :
                //中原生活環境事業所
                mOffice_tel = officetelnumber[2];
                break;
            case "宮前" :
                //宮前生活環境事業所
                mOffice_tel = officetelnumber[3];
                break;
            case "多摩" :
                //多摩生活環境事業所
                mOffice_tel = officetelnumber[4];
                break;
        }
        // For example, "中原" gives "中原生活環境事業所".
        mOffice_Name = officename +"生活環境事業所";
    }

    /**
     *電話アプリを立ち上げる
     */
    public void showTel(final String tel){
        // Checks only whether any app answers ACTION_DIAL with a bare "tel:" URI. When none does,
        // no dialog appears and the tap has no effect.
        final PackageManager manager = getPackageManager();

        Intent implicitIntent = new Intent(Intent.ACTION_DIAL);
        implicitIntent.addCategory(Intent.CATEGORY_DEFAULT);
        implicitIntent.setData(Uri.parse("tel:"));

        // Intentからアプリクラスラベルとパッケージ名を取り出し、マップに格納。
        List<ResolveInfo> list = manager.queryIntentActivities(implicitIntent, 0);
        // Keyed by app label, so two apps with the same label count once. Only whether the map is
        // non-empty matters below.
        Map<String, String> map = new HashMap<String, String>();
        for (ResolveInfo info : list) {
            ApplicationInfo ai = info.activityInfo.applicationInfo;
            String value = ai.loadLabel(manager).toString();
            map.put(value, ai.packageName);
        }
        // 1つ以上のアプリがある場合
        if (1 <= map.size()) {
            // Ignores the tap while a confirmation is still showing, so repeated taps do not stack
            // dialogs.
            if(mAlertD != null && mAlertD.isShowing()){
                return;
            }
            //アラートで確認
            String message = getString(R.string.contact_mes_tel) + "\n"+tel;
            mAlert = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.contact_dialogtitle))
                    .setMessage(message)
                    .setCancelable(false)


                    .setPositiveButton(getString(R.string.contact_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The number is expected in three hyphen-separated parts, joined
                                // without hyphens, e.g. "12-34-5678" becomes "12345678".
                                // ACTION_DIAL only fills in the dialer; it does not place the
                                // call.
                                String[] sp = tel.split("-");
                                String tele = sp[0] +sp[1]+sp[2];
                                final Intent intent = new Intent(Intent.ACTION_DIAL , Uri.parse("tel:"+tele));
                                // Starts the dialer in its own task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                dismissAlert();

                            } catch (ActivityNotFoundException e) {
                                // Even when no app takes the intent, the confirmation still
                                // closes.
                                dismissAlert();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.contact_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dismissAlert();
                        }
                    });
            // show() builds and displays the dialog itself. Its return value is kept so later taps
            // can test isShowing.
            mAlert.create();
            mAlertD = mAlert.show();
        }
    }

    private void WebView(final String url){
        // A null URL shows nothing. An empty URL, which the app button passes, still shows the
        // confirmation, but OK only closes it.
        if(url != null){

            try {
                //何回も間違えて押さないように
                if(mAlertD != null && mAlertD.isShowing()){
                    return;
                }
                        // The title, message and button texts are the same strings that showTel
                        // uses.
                        mAlert = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.contact_dialogtitle))
                        .setMessage(getString(R.string.contact_mes_web))
                        .setCancelable(false)


                        .setPositiveButton(getString(R.string.contact_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if(!url.equals("")){
                                    final Uri u = Uri.parse(url);
                                    final Intent i = new Intent(Intent.ACTION_VIEW, u);
                                    try {
                                        startActivity(i);
                                    } catch (ActivityNotFoundException e) {
                                        // no app opens web pages: the dialog just closes
                                        e.printStackTrace();
                                    }
                                }
                                dismissAlert();

                            }
                        })
                        .setNegativeButton(getString(R.string.contact_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dismissAlert();
                            }
                        });
                mAlert.create();
                mAlertD = mAlert.show();

            }catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears both references only while the dialog is still showing. Either way, the isShowing
     * checks in showTel and WebView let the next dialog open.
     */
    public void dismissAlert(){
        if(mAlertD==null){
            return;
        }
        if(mAlertD.isShowing()){
            mAlertD.dismiss();
            mAlert = null;
            mAlertD = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The office button uses the number chosen in setOfficedata, and the second phone button
        // uses a fixed number. The web buttons pass fixed URLs, and the app button passes an empty
        // one.
        switch (v.getId()) {
            case R.id.contact_offcebtn:
                showTel(mOffice_tel);
                break;
            case R.id.contact_sodai_telbtn:
                showTel("044-930-5300");
                break;
            case R.id.contact_sodai_webbtn:
                WebView("http://www.city.kawasaki.jp/300/page/0000023059.html");
                break;
            case R.id.contact_city_webbtn:
                WebView("http://www.city.kawasaki.jp/index.html");
                break;
            case R.id.contact_gomirecycling_webbtn:
                WebView("http://www.city.kawasaki.jp/kurashi/category/24-1-16-7-0-0-0-0-0-0.html");
                break;
            case R.id.contact_kawasakiapp_webbtn:
                WebView("");
                break;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed by returning true with no other action; every other item
        // goes to the superclass.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
