/*
 * Shows one disaster waste entry, passed in by the list screen as a serializable AddContentData
 * under "DisasterwasteInfo". Its title fills the navigation bar and heading, its detail text fills
 * the body, and its image name decides how the picture is loaded. With a network, the image is
 * downloaded through the NCMBDownloadContents singleton, which calls back onDownLoadData. Without
 * a network, or when the download returns nothing, a drawable of the same name is used. When there
 * is no image at all, the image area is hidden.
 */
package jp.co.selratia.kawasakigarbageapp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.selratia.addcontent.AddContentExtraData;
import jp.co.selratia.addcontent.AddContentExtraData.AddContentData;
import jp.co.selratia.common.NCMBDownloadContents;

/**
 * 大震災ごみ詳細画面
 */
public class DisasterwasteDetail_Activity extends Activity implements NCMBDownloadContents.NCMBDownLoadListener {

    private ImageView mImageView;
    /**
     * Copied from the extra in onCreate before init, which reads mTitleName and mDetailText.
     */
    private String mTitleName,mDetailText,mImageFileName;
    private LinearLayout mImgField,mTextField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disasterwastedetail_activity);
        Intent intent = getIntent();
        AddContentData mData = (AddContentData)intent.getSerializableExtra("DisasterwasteInfo");

        mTitleName = mData.title;
        mDetailText = mData.detail;
        mImageFileName = mData.img;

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
    public void onBackPressed(){
        super.onBackPressed();
        // Drops the bitmap from the view once the screen is being left.
        mImageView.setImageBitmap(null);
    }

    private void init(){
        LinearLayout naviCon = (LinearLayout)findViewById(R.id.navi_disasterwasteSub);
        TextView naviTitle = (TextView)naviCon.findViewById(R.id.navi_title);
        naviTitle.setText(mTitleName);
        ImageButton naviBtn = (ImageButton)naviCon.findViewById(R.id.navi_btn);
        naviBtn.setEnabled(false);
        naviBtn.setVisibility(View.INVISIBLE);
        ImageButton naviBackbtn = (ImageButton)naviCon.findViewById(R.id.navi_backbtn);
        naviBackbtn.setEnabled(false);
        naviBackbtn.setVisibility(View.INVISIBLE);

        TextView titleTxt = (TextView) findViewById(R.id.addContentsTitleName);
        titleTxt.setText(mTitleName);
        TextView mDetailTxt = (TextView) findViewById(R.id.addContentsTxtData);
        AddContentExtraData mExtra = new AddContentExtraData();
        // The detail text passes through setReplaceNewLinetoTxt before it is displayed.
        mDetailTxt.setText(mExtra.setReplaceNewLinetoTxt(mDetailText));

        mImageView = (ImageView)findViewById(R.id.addContentsImgView);
        mImgField = (LinearLayout)findViewById(R.id.img_top);
        mTextField = (LinearLayout)findViewById(R.id.txt_top);

    }

    /**
     * イメージの表示
     */
    private void showImage(){
        // An empty image name means the entry has no picture.
        if(mImageFileName.equals("")){
            //ファイル名がない場合は終わる
            //イメージを消して読み終わる
            goneImageViews();
            return;
        }

        //ネットワーク状態を確認を行い、遷移可能であれば遷移を行う
        if(Utility.isActiveNetWorkInfo(this)){

            //通信ができる時は読み込みを行う
            Loading.showCommunication(this);
            //読み込む準備
            NCMBDownloadContents file = NCMBDownloadContents.getInstance();
            // The listener must be set before loading starts so the result comes back to this
            // screen.
            file.setListener(this);
            file.loadImageFileData(mImageFileName);
        }else{

            //ネットワークがない状態の処理
            //リソースを持ってくる
            setImageData(mImageFileName);
        }
    }

    /**
     * 画像がない場合にデザイン上ないようにする
     */
    private void goneImageViews(){
        mImgField.setVisibility(View.GONE);
        //テキスト全体
        mTextField.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 17.5f));

    }

    private void setImageData(String image){
        Resources res = this.getResources();
        //drawable内にある画像のリソースIDを取得
        int resId = res.getIdentifier(image, "drawable", getPackageName());
        Bitmap aBitmap = BitmapFactory.decodeResource(res, resId);
        //非同期通信を実装しない時
        if(aBitmap != null){
            mImageView.setImageBitmap(aBitmap);
        }else{
            goneImageViews();
        }
    }

    /**
     * ダウンロード処理後の実装
     * @param contents ダウンロード場内容
     */
    @Override
    public void onDownLoadData(byte[] contents) {
        if (contents == null){
            // A null download takes the same drawable path as the offline case.
            setImageData(mImageFileName);
        }else{
            //非同期通信をしている場合
            Bitmap aBitmap = BitmapFactory.decodeByteArray(contents,0,contents.length);
            mImageView.setImageBitmap(aBitmap);
        }
        // Ends the loading indicator in both branches.
        Loading.showend();
    }
}
