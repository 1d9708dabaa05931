/*
 * Shows one search result: an item's name, its handling notes and up to three disposal-category
 * buttons, each of which opens a dialog and, for most categories, a web page in
 * SeparateWebview_Activity. onCreate reads the intent extras and joins the two category extras
 * into one "/"-separated string. getDashikataData splits that string into mdasikata and sets how
 * many buttons are visible. onResume then fills the texts and picks each visible button's image by
 * matching its category name against the category strings. A button click goes through getURLdata,
 * which stores the dialog title and message in fields that onClick reads right after.
 */
package jp.co.selratia.kawasakigarbageapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Search_result_Activity extends Activity implements View.OnClickListener {

    private TextView title;
    private TextView mItemName;
    private TextView mPoint;
    /**
     * The three category button ids; index i here, in mdashikatabtnTab and in mdasikata all refer
     * to the same category slot.
     */
    private final int[] dashikatabtnID = {R.id.searchres_bunruibtn1,
                                          R.id.searchres_bunruibtn2,
                                          R.id.searchres_bunruibtn3};
    private ImageButton[] mdashikatabtnTab = new ImageButton[dashikatabtnID.length];
    /**
     * Category names taken from the joined extras, one per button; slots past setdashikataCnt stay
     * null, and the array has room for three names only, so the joined string must split into at
     * most three pieces.
     */
    private String[] mdasikata = new String[3];
    /**
     * Number of filled mdasikata slots, which decides both how many buttons setDashidakabtn shows
     * and how many buttons onResume gives an image.
     */
    private int setdashikataCnt = 0;
    private String mItemNameData;
    private String mItemPoint;
    /**
     * Link from the "ItemURLLink" extra; an empty value hides the link button in init.
     */
    private String mURLLink = "";
    /**
     * Written by getURLdata and read by onClick to build the dialog; both keep the previous
     * click's values when getURLdata finds no category match.
     */
    private String dialogTitle = "";
    private String dialogMessage = "";
    private AlertDialog.Builder mAlert;
    private AlertDialog mAlertD;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result_activity);

        Intent intent = getIntent();
        mItemNameData = intent.getStringExtra("ItemTitle");
        String dasikataRecever = intent.getStringExtra("ItemdashikataTop");
        // The two category extras become one string such as "A/B", so one split in
        // getDashikataData yields both names.
        dasikataRecever += "/" + intent.getStringExtra("Itemdashikatasub");
        mItemPoint = intent.getStringExtra("Itempoint");
        mURLLink = intent.getStringExtra("ItemURLLink");

        // init must run before getDashikataData, because the latter sets visibility on the buttons
        // that init looks up.
        init();
        getDashikataData(dasikataRecever);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);



    }

    private void init(){
        LinearLayout navi = (LinearLayout)findViewById(R.id.navi_searchresult);

        title = (TextView)navi.findViewById(R.id.navi_title);

        ImageButton btn = (ImageButton)navi.findViewById(R.id.navi_btn);
        // The navigation bar's right-hand button and its back button are disabled and hidden on
        // this screen, so leaving it goes through the back key and onBackPressed.
        btn.setEnabled(false);
        btn.setVisibility(View.INVISIBLE);

        ImageButton backbtn = (ImageButton)navi.findViewById(R.id.navi_backbtn);
        backbtn.setOnClickListener(this);
        backbtn.setEnabled(false);
        backbtn.setVisibility(View.INVISIBLE);

        ImageButton linkbtn = (ImageButton)findViewById(R.id.searchres_linkbtn);
        linkbtn.setOnClickListener(this);
        // With no link the button is set to GONE rather than INVISIBLE, so it takes no space in
        // the layout.
        if(mURLLink.equals("")){
            linkbtn.setEnabled(false);
            linkbtn.setVisibility(View.GONE);
        }

        for(int i = 0; i < dashikatabtnID.length; i++){
            mdashikatabtnTab[i] = (ImageButton)findViewById(dashikatabtnID[i]);
            mdashikatabtnTab[i].setOnClickListener(this);
        }
        mItemName = (TextView)findViewById(R.id.searchres_title);
        mPoint = (TextView)findViewById(R.id.searchres_item_txt);

    }

    private void getDashikataData(String dasikataData){
        // Limit 0 drops trailing empty strings: "A/B" gives two names, while "A/" (empty
        // sub-category) gives one, so an empty second extra shows only one button.
        String[]dasikataBuff = dasikataData.split("/", 0);
        System.arraycopy(dasikataBuff, 0, mdasikata, 0, dasikataBuff.length);
        setdashikataCnt = dasikataBuff.length;
        setDashidakabtn();
    }

    /**
     * Returns the position of slot cnt's name in the ten category strings below, or -1 when none
     * matches; setDashikataImgRes switches on this position, so the order here must match its
     * cases.
     */
    private int setdashikataNum(int cnt){

        String[] stringArray = {getString(R.string.search_nomalgarbage),
                                getString(R.string.search_canpet),
                                getString(R.string.search_bottle),
                                getString(R.string.search_pla),
                                getString(R.string.search_mixpaper),
                                getString(R.string.search_komono),
                                getString(R.string.search_sodai),
                                getString(R.string.search_denchi),
                                getString(R.string.search_syudanshigen),
                                getString(R.string.search_other)};

        for(int i = 0; i < stringArray.length; i++){
            if(mdasikata[cnt].equals(stringArray[i])){
                return i;
            }
        }
        return -1;
    }
    private void setDashikataImgRes(int dasikataCnt){
        int dasikataImgID;

        // Example: a slot holding the search_bottle string gives 2 and the bin image; an unmatched
        // name gives -1, which hides that button.
        switch(setdashikataNum(dasikataCnt)){
            case 0:
                dasikataImgID = R.drawable.moeru;
                break;
            case 1:
                dasikataImgID = R.drawable.can;
                break;
            case 2:
                dasikataImgID = R.drawable.bin;
                break;
            case 3:
                dasikataImgID = R.drawable.pla;
                break;
            case 4:
                dasikataImgID = R.drawable.mixpaper;
                break;
            case 5:
                dasikataImgID = R.drawable.metal;
                break;
            case 6:
                dasikataImgID = R.drawable.sodaigomi;
                break;
            case 7:
                dasikataImgID = R.drawable.battery;
                break;
            case 8:
                dasikataImgID = R.drawable.shigen;
                break;
            case 9:
                dasikataImgID = R.drawable.nazo;
                break;
            default:
                dasikataImgID = 0;
                mdashikatabtnTab[dasikataCnt].setVisibility(View.INVISIBLE);
                break;
        }
        // In the default case the resource id is 0, so the button also loses any image it had.
        mdashikatabtnTab[dasikataCnt].setImageResource(dasikataImgID);

    }

    /**
     * Shows the first setdashikataCnt buttons and hides the rest; INVISIBLE keeps the hidden
     * buttons' space in the layout. A count above three matches no case and leaves visibility
     * unchanged.
     */
    private void setDashidakabtn(){
        switch(setdashikataCnt){
            case 0:
                mdashikatabtnTab[0].setVisibility(View.INVISIBLE);
                mdashikatabtnTab[1].setVisibility(View.INVISIBLE);
                mdashikatabtnTab[2].setVisibility(View.INVISIBLE);
                break;
            case 1:
                mdashikatabtnTab[0].setVisibility(View.VISIBLE);
                mdashikatabtnTab[1].setVisibility(View.INVISIBLE);
                mdashikatabtnTab[2].setVisibility(View.INVISIBLE);
                break;
            case 2:
                mdashikatabtnTab[0].setVisibility(View.VISIBLE);
                mdashikatabtnTab[1].setVisibility(View.VISIBLE);
                mdashikatabtnTab[2].setVisibility(View.INVISIBLE);
                break;
            case 3:
                mdashikatabtnTab[0].setVisibility(View.VISIBLE);
                mdashikatabtnTab[1].setVisibility(View.VISIBLE);
                mdashikatabtnTab[2].setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        title.setText(getString(R.string.pagename_searchresult));
        mItemName.setText(mItemNameData);

        // setPointText rewrites mItemPoint with newlines in place of "/", so a later resume passes
        // text with no "/" and it stays the same.
        setPointText(mItemPoint);

        // Only filled slots are looked up; the remaining slots hold null and would fail the equals
        // call in setdashikataNum.
        for(int i = 0; i < setdashikataCnt; i++){
            setDashikataImgRes(i);
        }


    }

    /**
     * Turns "/"-separated notes into lines: "a/b/c" becomes "a\nb\nc", with no newline before the
     * first piece; trailing empty pieces are dropped by the limit-0 split.
     */
    private void setPointText(String text){

        String[] textSplit = text.split("/", 0);
        String pointText = "";
        StringBuilder sb = new StringBuilder();


        for(int i = 0; i < textSplit.length; i++){
            if(i != 0){
                sb.append("\n");
            }
            sb.append(textSplit[i]);
        }
        pointText = sb.toString();
        mItemPoint = pointText;
        mPoint.setText(mItemPoint);

    }

    /**
     * Maps a clicked category button to the page URL for its category and, as a side effect, sets
     * dialogTitle and dialogMessage. Messages come from the search_noticedata array, whose index
     * order (denchi at 3, pla at 4) differs from the order used by setdashikataNum.
     */
    private String getURLdata(int id){

        String urlData = "";
        String getdashikatanane;
        String[] stringArray = getResources().getStringArray(R.array.search_noticedata);

        switch(id){
            case R.id.searchres_bunruibtn1:
                getdashikatanane = mdasikata[0];
                break;
            case R.id.searchres_bunruibtn2:
                getdashikatanane = mdasikata[1];
                break;
            case R.id.searchres_bunruibtn3:
                getdashikatanane = mdasikata[2];
                break;
            // Any other id gives the empty name, which matches no category below and falls to the
            // last branch.
            default:
                getdashikatanane = "";
                break;
        }

        if(getdashikatanane.equals(getString(R.string.search_nomalgarbage))){
            urlData = getString(R.string.sepurl_nomal);
            dialogTitle = getString(R.string.search_nomalgarbage);
            dialogMessage = stringArray[0];
        }else if(getdashikatanane.equals(getString(R.string.search_canpet))){
            urlData = getString(R.string.sepurl_canpet);
            dialogTitle = getString(R.string.search_canpet);
            dialogMessage = stringArray[1];
        }else if(getdashikatanane.equals(getString(R.string.search_bottle))){
            urlData = getString(R.string.sepurl_bottle);
            dialogTitle = getString(R.string.search_bottle);
            dialogMessage = stringArray[2];
        }else if(getdashikatanane.equals(getString(R.string.search_denchi))){
            urlData = getString(R.string.sepurl_denchi);
            dialogTitle = getString(R.string.search_denchi);
            dialogMessage = stringArray[3];
        }else if(getdashikatanane.equals(getString(R.string.search_pla))){
            urlData = getString(R.string.sepurl_pla);
            dialogTitle = getString(R.string.search_pla);
            dialogMessage = stringArray[4];
        }else if(getdashikatanane.equals(getString(R.string.search_mixpaper))){
            urlData = getString(R.string.sepurl_mixpaper);
            dialogTitle = getString(R.string.search_mixpaper);
            dialogMessage = stringArray[5];
        }else if(getdashikatanane.equals(getString(R.string.search_komono))){
            urlData = getString(R.string.sepurl_metal);
            dialogTitle = getString(R.string.search_komono);
            dialogMessage = stringArray[6];
        }else if(getdashikatanane.equals(getString(R.string.search_sodai))){
            urlData = getString(R.string.sepurl_sodai);
            dialogTitle = getString(R.string.search_sodai);
            dialogMessage = stringArray[7];
        }else if(getdashikatanane.equals(getString(R.string.search_syudanshigen))){
            urlData = getString(R.string.sepurl_shigen);
            dialogTitle = getString(R.string.search_syudanshigen);
            dialogMessage = stringArray[8];
        }else if(getdashikatanane.equals(getString(R.string.search_other))){
            // The "other" category gets a title and message but leaves urlData empty; onClick adds
            // no OK button for it, so the empty URL is never opened.
            dialogTitle = getString(R.string.search_other);
            dialogMessage = stringArray[9];
        }else{
            // An unmatched name falls back to the normal-garbage URL without changing the dialog
            // text.
            urlData = getString(R.string.sepurl_nomal);
        }

        return urlData;
    }


    @Override
    public void onBackPressed(){
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch(v.getId()){
            case R.id.navi_backbtn:
                finish();
                break;
            case R.id.searchres_bunruibtn1:
            case R.id.searchres_bunruibtn2:
            case R.id.searchres_bunruibtn3:
                // Must run before the builder reads dialogTitle and dialogMessage, since this call
                // sets them for the clicked button.
                final String url = getURLdata(v.getId());
                try {
                    mAlert = new AlertDialog.Builder(this);
                    mAlert.setTitle(dialogTitle);
                    mAlert.setMessage(dialogMessage);
                    // Not cancelable, so the dialog closes only through its buttons.
                    mAlert.setCancelable(false);
                    // The OK button, which opens the category page, is added for every category
                    // except "other".
                    if(!dialogTitle.equals(getString(R.string.search_other)))
                        mAlert.setPositiveButton(getString(R.string.caldialog_OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // url is captured as a final local, so the page opened is the one
                                // chosen when the dialog was built.
                                Intent intent = new Intent(Search_result_Activity.this, SeparateWebview_Activity.class);
                                intent.putExtra("url", url);
                                startActivity(intent);
                            }
                        });
                    mAlert.setNegativeButton(getString(R.string.caldialog_Cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dismissAlert();
                        }
                    });
                    mAlert.create();
                    // The shown dialog is kept so dismissAlert can close it and clear the
                    // references.
                    mAlertD = mAlert.show();
                }catch(ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.searchres_linkbtn:
                intent = new Intent(this, SeparateWebview_Activity.class);
                intent.putExtra("url", mURLLink);
                startActivity(intent);
                break;

        }
    }
    /**
     * Closes the dialog only if one exists and is showing, then drops both the builder and the
     * dialog so a later call returns early.
     */
    public void dismissAlert(){
        if ( mAlertD == null){
            return;
        }

        if ( mAlertD.isShowing() ){
            mAlertD.dismiss();
            mAlert = null;
            mAlertD = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action; other items go to the
            // default handling.
            return true;
        }


        return super.onOptionsItemSelected(item);
    }
}
