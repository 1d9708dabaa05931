/*
 * Lists disaster waste entries and offers two link buttons. init takes the list held by the
 * application object, passes it through AddContentExtraData's replaceTitleTxt and lodDataView, and
 * hands it to an AddContentAdapter. Tapping a row opens DisasterwasteDetail_Activity with that
 * row's AddContentData. The link buttons read their URLs from string resources and go through
 * WebView, which asks for confirmation in a dialog before opening the page. mAlert and mAlertD
 * track that dialog so only one can be open at once.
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
import jp.co.selratia.addcontent.AddContentExtraData.AddContentData;

public class Disasterwaste_Activity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * The adapter and onItemClick both use this same list, so a row position indexes straight into
     * it.
     */
    private ArrayList<AddContentData> mAddContentDataList;
    private AlertDialog.Builder mAlert = null;
    private AlertDialog mAlertD = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disasterwaste_activity);

        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    private void init() {
        LinearLayout naviCon = (LinearLayout)findViewById(R.id.navi_disasterwaste);
        TextView naviTitle = (TextView)naviCon.findViewById(R.id.navi_title);
        naviTitle.setText(getString(R.string.pagename_disasterwaster));
        ImageButton naviBtn = (ImageButton)naviCon.findViewById(R.id.navi_btn);
        naviBtn.setEnabled(false);
        naviBtn.setVisibility(View.INVISIBLE);
        ImageButton naviBackbtn = (ImageButton)naviCon.findViewById(R.id.navi_backbtn);
        naviBackbtn.setOnClickListener(this);
        naviBackbtn.setEnabled(false);
        naviBackbtn.setVisibility(View.INVISIBLE);

        ImageButton btn1 = (ImageButton)findViewById(R.id.disasterwasteLinkBtn1);
        btn1.setOnClickListener(this);
        ImageButton btn2 = (ImageButton)findViewById(R.id.disasterwasteLinkBtn2);
        btn2.setOnClickListener(this);

        mAddContentDataList = new ArrayList<>();
        mAddContentDataList = ((MyApplicationEvent) getApplication()).getmDisasterWasteData();
        AddContentExtraData addContentExtraData = new AddContentExtraData();
        // From here on, the list returned by replaceTitleTxt is the one in use.
        mAddContentDataList = addContentExtraData.replaceTitleTxt(mAddContentDataList);
        AddContentExtraData.lodDataView(mAddContentDataList);

        setListView();
    }

    /**
     * リストビューの表示
     */
    private void setListView() {
        ListView listView = (ListView) findViewById(R.id.disasterwaste_listview);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setScrollingCacheEnabled(false);

        // Each row is drawn with the list_addcontentdata layout.
        AddContentExtraData.AddContentAdapter adapter = new AddContentExtraData.AddContentAdapter(this, R.layout.list_addcontentdata, mAddContentDataList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.disasterwasteLinkBtn1:
            // Both URLs come from string resources: disasterWasterURL01 here and
            // disasterWasterURL02 below.
            WebView(getString(R.string.disasterWasterURL01));
            break;
        case R.id.disasterwasteLinkBtn2:
            WebView(getString(R.string.disasterWasterURL02));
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
    public void onItemClick(AdapterView<?> av, View view, int position, long id) {
        // The position maps directly to a list index because the adapter was built on this same
        // list.
        AddContentData mData = mAddContentDataList.get(position);
        Intent intent = new Intent(this, DisasterwasteDetail_Activity.class);
        // This key must match the one DisasterwasteDetail_Activity reads with
        // getSerializableExtra.
        intent.putExtra("DisasterwasteInfo", mData);
        startActivity(intent);
    }

    private void WebView(final String url){
        // A null URL does nothing. An empty one still shows the dialog, but its OK button only
        // closes it.
        if(url != null){

            try {
                //何回も間違えて押さないように
                if(mAlertD != null && mAlertD.isShowing()){
                    return;
                }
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
                // The return value of show() is kept so later taps can test isShowing.
                mAlertD = mAlert.show();

            }catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears both references only while the dialog is showing; either way, the next WebView call
     * can build a new dialog.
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
}
