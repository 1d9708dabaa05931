/*
 * Lists the temporary large-amount garbage entries held by the application object and opens the
 * detail screen for the tapped one. init sets the navigation title, hides the navigation buttons,
 * takes the list from MyApplicationEvent, passes it through AddContentExtraData.replaceTitleTxt
 * and lodDataView, and binds it to the ListView through AddContentAdapter. The city button opens a
 * confirmation dialog whose OK button opens the configured web page in another app. mAlert and
 * mAlertD hold the open dialog, so a second tap while it shows opens nothing more, and
 * dismissAlert clears both so the next tap builds a fresh dialog.
 */
package jp.co.selratia.kawasakigarbageapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.selratia.addcontent.AddContentExtraData;

//リスト画面:一時多量ごみの出し方、持ち込みなど
public class TemporaryLargeAmonutGarbage_Activity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * The same list the adapter shows, so positions from onItemClick index straight into it.
     */
    private ArrayList<AddContentExtraData.AddContentData> mAddContentDataList;
    private AlertDialog.Builder mAlert = null;
    /**
     * Non-null from the moment WebView shows a dialog until dismissAlert closes it.
     */
    private AlertDialog mAlertD = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temporarylargeamonutgarbage_activity);

        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void init() {
        LinearLayout navi = (LinearLayout) findViewById(R.id.navi_largeatonetime);
        TextView title = (TextView)navi.findViewById(R.id.navi_title);
        title.setText(getString(R.string.pagename_temporaryLargeAmonutGarbage));

        ImageButton btn = (ImageButton) navi.findViewById(R.id.navi_btn);
        btn.setEnabled(false);
        btn.setVisibility(View.INVISIBLE);

        ImageButton baackbtn = (ImageButton) navi.findViewById(R.id.navi_backbtn);
        // The back button gets this listener but is then disabled and hidden, and onClick has no
        // case for it.
        baackbtn.setOnClickListener(this);
        baackbtn.setEnabled(false);
        baackbtn.setVisibility(View.INVISIBLE);

        ImageButton kawasakiCitybtn = (ImageButton) findViewById(R.id.kawasakiCitybtn);
        kawasakiCitybtn.setOnClickListener(this);

        mAddContentDataList = new ArrayList<AddContentExtraData.AddContentData>();
        MyApplicationEvent applicationEvent = (MyApplicationEvent) getApplication();
        // The empty list made just above is replaced by the application's list before the titles
        // are rewritten and the data is handed to the view.
        mAddContentDataList = applicationEvent.getmTemporaryLargeAmonutGarbageData();
        AddContentExtraData extra = new AddContentExtraData();
        mAddContentDataList = extra.replaceTitleTxt(mAddContentDataList);
        AddContentExtraData.lodDataView(mAddContentDataList);
        setListView();
    }

    private void setListView() {
        ListView tipsView = (ListView) findViewById(R.id.largeatonetime_listview);
        tipsView.setOnItemClickListener(this);
        tipsView.setOnScrollListener(this);
        tipsView.setScrollingCacheEnabled(false);

        AddContentExtraData.AddContentAdapter adapter = new AddContentExtraData.AddContentAdapter(this,
                R.layout.list_addcontentdata,
                mAddContentDataList);
        tipsView.setAdapter(adapter);


    }

    @Override
    public void onClick(View v) {
        // Only the city button is handled; a click from any other view passes through with no
        // effect.
        switch(v.getId()) {
            case R.id.kawasakiCitybtn:
                WebView(getString(R.string.temporaryLargeAmonutGarbageURL));
                break;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position indexes mAddContentDataList because the adapter was built on that same list.
        AddContentExtraData.AddContentData data = mAddContentDataList.get(position);
        Intent intent = new Intent(TemporaryLargeAmonutGarbage_Activity.this, TemporaryLargeAmonutGarbageDetail_Activity.class);
        // The whole entry travels as a serializable extra; the detail screen casts it back to
        // AddContentData under the same key.
        intent.putExtra("TemporaryLargeAmonutGarbageInfo", data);
        startActivity(intent);
    }

    private void WebView(String url){
        // A null url shows no dialog at all.
        if(url == null){

        }else{
            try {
                // While a dialog is showing, another tap does nothing, so dialogs never stack.
                if(mAlertD != null && mAlertD.isShowing()){

                }else{
                    mAlert = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.contact_dialogtitle))
                            .setMessage(getString(R.string.contact_mes_web))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.contact_ok), new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // An empty url only closes the dialog without opening
                                    // anything.
                                    if(url.equals("")){

                                    }else{
                                        Uri uriUrl = Uri.parse(url);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            // no app opens web pages: the dialog just closes
                                            e.printStackTrace();
                                        }
                                    }
                                    dismissAlert();
                                    }
                            })
                            .setNegativeButton(getString(R.string.contact_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismissAlert();
                                    }
                            });
                    mAlert.create();
                    // show returns the dialog it displays; keeping it in mAlertD is what the
                    // isShowing check above and dismissAlert rely on.
                    mAlertD = mAlert.show();
                }
            } catch (ActivityNotFoundException e) {
                // 見つからなかった場合
                e.printStackTrace();
            }

        }
    }

    public void dismissAlert() {
        // Returns at once when no dialog was opened; the fields are cleared only when the dialog
        // is still showing at this call.
        if(mAlertD == null){
            return;
        }
        if (mAlertD.isShowing()) {
            mAlertD.dismiss();
            mAlert = null;
            mAlertD = null;
        }
    }


}
