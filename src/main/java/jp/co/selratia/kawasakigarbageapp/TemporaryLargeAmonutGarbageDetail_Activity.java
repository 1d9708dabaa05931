/*
 * Shows one entry of the temporary large-amount garbage content: its title in the navigation bar
 * and the body, its detail text, and an optional image. onCreate takes the entry from the intent,
 * init binds the views and fills the text, and showImage then picks where the image comes from.
 * With a network the image is downloaded through the shared NCMBDownloadContents instance and
 * arrives in onDownLoadData. Without a network, or when the download gives no data, a bundled
 * drawable of the same name is used. The image area is collapsed when there is no image name or no
 * drawable bitmap.
 */
package jp.co.selratia.kawasakigarbageapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.selratia.addcontent.AddContentExtraData;
import jp.co.selratia.common.NCMBDownloadContents;

//詳細画面
public class TemporaryLargeAmonutGarbageDetail_Activity extends Activity
        implements NCMBDownloadContents.NCMBDownLoadListener{
    private String mTitleName;
    private String mDetailText;
    private String mImageFileName;
    private ImageView mImageView;
    private LinearLayout mImgField;
    private LinearLayout mTextField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temporarylargeamonutgarbagedetail_activity);

        Intent intent = this.getIntent();
        // The entry is the serializable object the list screen puts under this same key, so both
        // screens must keep the key string in step.
        AddContentExtraData.AddContentData addContentData = (AddContentExtraData.AddContentData) intent.getSerializableExtra("TemporaryLargeAmonutGarbageInfo");
        mTitleName = addContentData.title;
        mDetailText =addContentData.detail;
        mImageFileName = addContentData.img;
        // init must run first because showImage and its helpers use the image and layout views
        // that init looks up.
        init();
        showImage();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mImageView.setImageBitmap(null);
    }

    private void init(){
        // Both navigation buttons are disabled and hidden here, so the system back key is the way
        // to leave this screen.
        LinearLayout navi = (LinearLayout) findViewById(R.id.navi_largeatonetimeSub);
        TextView mTitle = (TextView)navi.findViewById(R.id.navi_title);
        mTitle.setText(mTitleName);

        ImageButton btn = (ImageButton) navi.findViewById(R.id.navi_btn);
        btn.setEnabled(false);
        btn.setVisibility(View.INVISIBLE);

        ImageButton baackbtn = (ImageButton) navi.findViewById(R.id.navi_backbtn);
        baackbtn.setEnabled(false);
        baackbtn.setVisibility(View.INVISIBLE);

        TextView titleName = (TextView)findViewById(R.id.addContentsTitleName);
        titleName.setText(mTitleName);
        TextView txtdata = (TextView)findViewById(R.id.addContentsTxtData);
        AddContentExtraData extra = new AddContentExtraData();
        String detailText = extra.setReplaceNewLinetoTxt(mDetailText);
        txtdata.setText(detailText);
        mImageView = (ImageView)findViewById(R.id.addContentsImgView);
        mImgField = (LinearLayout)findViewById(R.id.img_top);
        mTextField = (LinearLayout)findViewById(R.id.txt_top);
    }

    private void showImage(){
        //imgデータがないときは画像欄を隠す
        if(mImageFileName.equals("")){
            goneImageViews();
        }else{
            if (Utility.isActiveNetWorkInfo(this)) {
                //オンライン
                Loading.showCommunication(this);
                // The listener is set before the load so the result reaches onDownLoadData of this
                // screen, which closes the loading indicator shown just above.
                NCMBDownloadContents ncmbd = NCMBDownloadContents.getInstance();
                ncmbd.setListener(this);
                ncmbd.loadImageFileData(mImageFileName);
            } else {
                //オフライン
                setImageData(mImageFileName);
            }
        }
    }

    private void goneImageViews(){
        mImgField.setVisibility(View.GONE);
        // With height 0 and weight 35/2f = 17.5, the text area takes its size from the weight once
        // the image area no longer takes any space.
        mTextField.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                35 / 2f));
    }

    private void setImageData(String fileName) {
        // getIdentifier returns 0 when no drawable has this name; whenever decoding gives no
        // bitmap, the image area is collapsed instead of showing an empty frame.
        int imgID = getResources().getIdentifier(fileName,"drawable", getPackageName());
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), imgID);
        if(bmp != null) {
            mImageView.setImageBitmap(bmp);
        } else {
            goneImageViews();
        }
    }

    @Override
    public void onDownLoadData(byte[] data) {
        // A null result means the download gave no bytes, so the bundled drawable of the same name
        // is tried.
        if (data == null) {
            setImageData(mImageFileName);
        } else {
            Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
            mImageView.setImageBitmap(bm);
        }
        // Runs on both branches, closing the indicator opened in showImage.
        Loading.showend();
    }

}
