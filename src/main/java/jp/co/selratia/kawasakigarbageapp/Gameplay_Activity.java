/*
 * Runs a five-question, three-choice quiz: onCreate takes the level from the intent and has the
 * app-wide quiz data narrowed to it, QuestionListSet draws five questions, and onResume shows one.
 * A question is shown as text buttons, or as image buttons when all three answer image names are
 * set; the images come from local drawables when offline and from NCMB cloud files when online. A
 * shuffled ordering decides which button shows which answer, and nowDataquiz records where each
 * answer landed so a tap can be scored. Closing the answer dialog moves on through nextQuestSet,
 * and after the fifth answer Gameclear_Activity is started with the score.
 */
package jp.co.selratia.kawasakigarbageapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nifcloud.mbaas.core.FetchFileCallback;
import com.nifcloud.mbaas.core.NCMBException;
import com.nifcloud.mbaas.core.NCMBFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import jp.co.selratia.gameplay.GameExtradata;

public class Gameplay_Activity extends Activity implements View.OnClickListener {

	private TextView title;
	/**
	 * Holds the answer positions for the question on screen; setAnsDataDialog scores taps against
	 * it and stores the reformatted explanation back into it.
	 */
	private nowDataquiz mnowDataquiz;
	
	//観覧データ
	private final int QuestMax = 5;
	private TextView mQuestiontxt;
	private TextView mAnstxt01;
	private TextView mAnstxt02;
	private TextView mAnstxt03;
	private ImageView mAnsimg01;
	private ImageView mAnsimg02;
	private ImageView mAnsimg03;
	private ImageView mKomati;
    /**
     * Index 0 to 4 into the three character image arrays, taken from the head of mKomatitype for
     * each question.
     */
    private int mKomatiNum = 0;
	private TextView mAnsCnttxt;
	private TextView mQuestCnttxt;
	//問題Type(テキスト型/ビジュアル型)
	private LinearLayout mTxtbtn;	//テキスト
	private LinearLayout mImgbtn;	//ビジュアル
	//Cloud用フラグ
	private boolean mNiftysetupimgFlg = false;
	
	/**
	 * One-based number of the question on screen; mQuestCnttext is read at nowquestCnt - 1, so it
	 * must be 1 to 5 whenever a question is drawn.
	 */
	private int nowquestCnt = 1;
    private String mGameQuizLevelName = "初";
	
	//問題数カウント
	private final int[] mQuestionNum = {0,1,2,3,4};
	private final String[] mQuestCnttext = new String[]{"第１問",
			"第２問",
			"第３問",
			"第４問",
			"第５問"};
	/**
	 * Count of correct taps, shown as "n/5" and handed to the clear screen as the score.
	 */
	private int mAnsOK = 0;
	private ArrayList<GameExtradata.GameQuizData> mQuizlist;	//問題データ(ALL)
	private ArrayList<GameExtradata.GameQuizData> mQuizsetlist;	//セットリスト(5データ)
	/**
	 * The six orderings of answer numbers, where 0 means gamequizAns1, 1 gamequizAns2 and 2
	 * gamequizAns3, and entry i names the answer on button i. For {1, 2, 0}, button 0 shows answer
	 * 2, button 1 answer 3 and button 2 answer 1.
	 */
	private ArrayList<int[]> mAnsDataset;
	private final int[] dataAnsPattern0 = new int[]{0, 1, 2};
	private final int[] dataAnsPattern1 = new int[]{0, 2, 1};
	private final int[] dataAnsPattern2 = new int[]{1, 0,2};
	private final int[] dataAnsPattern3 = new int[]{1,2, 0};
	private final int[] dataAnsPattern4 = new int[]{2, 0, 1};
	private final int[] dataAnsPattern5 = new int[]{2, 1, 0};
	
	/**
	 * Shuffled indices 0 to 4; the head picks the character for the current question and is
	 * removed after each answer, so each of the five characters appears once per game.
	 */
	private ArrayList<Integer> mKomatitype;	//コマチ
	
	/**
	 * komatiquest, komatiOKimg and komatiNGimg are indexed alike by mKomatiNum, giving the asking,
	 * correct and wrong pictures of the same character.
	 */
	private final int[] komatiquest = new int[]{R.drawable.q_akarisu,
			R.drawable.q_azuazu,
			R.drawable.q_kaorin,
			R.drawable.q_mirieru,
			R.drawable.q_momo};
	
	private final int[] komatiOKimg = new int[]{R.drawable.ok_akarisu,
			R.drawable.ok_azuazu,
			R.drawable.ok_kaorin,
			R.drawable.ok_mirieru,
			R.drawable.ok_momo};
	private final int[] komatiNGimg = new int[]{R.drawable.ng_akarisu,
			R.drawable.ng_azuazu,
			R.drawable.ng_kaorin,
			R.drawable.ng_mirieru,
			R.drawable.ng_momo};
	
	/**
	 * Answer dialog; it is non-null while open, which stops setAnsDataDialog from building a
	 * second one.
	 */
	private AlertDialog mAlertD;
	
	private int niftycnt = 0;
	/**
	 * mRandomNumdata indexes the questions still left in mQuizsetlist and is drawn below its size;
	 * mbtnRanNum picks one of the six orderings in mAnsDataset and is drawn from 0 to 5.
	 */
	private int mRandomNumdata=0, mbtnRanNum = 0;
	private Bitmap mAnsbt1 = null;
	private Bitmap mAnsbt2 = null;
	private Bitmap mAnsbt3 = null;
	Bitmap bt = null;
	/**
	 * Quit-confirmation dialog from onBackPressed; it is non-null while shown, so repeated back
	 * presses open only one.
	 */
	AlertDialog mAlertData = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gameplay_activity);
		
		//ゲームレベルを取得
		Intent intent = getIntent();
		String gamelevel = intent.getStringExtra("gameLevel");
        // An empty extra keeps the default level "初".
        if(!gamelevel.equals("")){
            mGameQuizLevelName = gamelevel;
        }
		
		// init binds the views that setQuestionData, called from onResume, later writes to.
		init();
		GameExtradata extradata = new GameExtradata();
		mQuizlist = new ArrayList<GameExtradata.GameQuizData>();
        ArrayList<GameExtradata.GameQuizData> gamequizExtra = ((MyApplicationEvent)this.getApplicationContext()).getmGamequizExtra();
        // mQuizlist is replaced by what setLeveldata returns for the app-wide data and this level
        // name.
        mQuizlist = extradata.setLeveldata(gamequizExtra, mGameQuizLevelName);
		QuestionListSet();
		
		// Both random picks are made after QuestionListSet, so size is 5 here and mRandomNumdata
		// falls in 0 to 4.
		int size = mQuizsetlist.size();	//問題数
		Random random = new Random();
		mRandomNumdata = random.nextInt(size);
		mbtnRanNum = random.nextInt(6);

	}
	
	/**
	 * Shuffles the level's full list and keeps its first five entries, so the level needs at least
	 * five entries; the character order and the answer orderings are shuffled in the same pass.
	 */
	private void QuestionListSet(){	//問題リストを作成(5問)
		mKomatitype = new ArrayList<Integer>();
		mQuizsetlist = new ArrayList<GameExtradata.GameQuizData>();
		for(int i = 0 ; i < QuestMax; i++){
			mKomatitype.add(i);
		}
		Collections.shuffle(mKomatitype);
		Collections.shuffle(mQuizlist);
		
		for(int i=0; i< QuestMax; i++){
			mQuizsetlist.add(mQuizlist.get(i));
		}
		Collections.shuffle(mQuizsetlist);
		
		mAnsDataset = new ArrayList<int []>();
		mAnsDataset.add(dataAnsPattern0);
		mAnsDataset.add(dataAnsPattern1);
		mAnsDataset.add(dataAnsPattern2);
		mAnsDataset.add(dataAnsPattern3);
		mAnsDataset.add(dataAnsPattern4);
		mAnsDataset.add(dataAnsPattern5);
		Collections.shuffle(mAnsDataset);
	}

	/**
	 * この画面の初期化
	 */
	private void init(){

		/**
		 * Navigation
		 */
		LinearLayout navi = (LinearLayout) findViewById(R.id.navi_gameplay);
		title = (TextView) navi.findViewById(R.id.navi_title);
		ImageButton navibtn = (ImageButton) navi.findViewById(R.id.navi_btn);
		// The navigation's right and back buttons are hidden and disabled, so leaving the quiz
		// goes through onBackPressed.
		navibtn.setEnabled(false);
		navibtn.setVisibility(View.INVISIBLE);
		ImageButton naviback = (ImageButton) navi.findViewById(R.id.navi_backbtn);
        naviback.setOnClickListener(this);
		naviback.setEnabled(false);
		naviback.setVisibility(View.INVISIBLE);
		
		mQuestiontxt = (TextView) findViewById(R.id.gameplay_questiontxt);
		final ImageButton mAns1Btn01 = (ImageButton) findViewById(R.id.gameplay_ans1_01);
		final ImageButton mAns1Btn02 = (ImageButton) findViewById(R.id.gameplay_ans1_02);
		final ImageButton mAns1Btn03 = (ImageButton) findViewById(R.id.gameplay_ans1_03);
		mAnstxt01 = (TextView) findViewById(R.id.gameplay_ans1_txt);
		mAnstxt02 = (TextView) findViewById(R.id.gameplay_ans2_txt);
		mAnstxt03 = (TextView) findViewById(R.id.gameplay_ans3_txt);
		final ImageButton mAns2Btn01 = (ImageButton) findViewById(R.id.gameplay_ans2_01);
		final ImageButton mAns2Btn02 = (ImageButton) findViewById(R.id.gameplay_ans2_02);
		final ImageButton mAns2Btn03 = (ImageButton) findViewById(R.id.gameplay_ans2_03);
		mAnsimg01 = (ImageView) findViewById(R.id.gameplay_ans2_01img);
		mAnsimg02 = (ImageView) findViewById(R.id.gameplay_ans2_02img);
		mAnsimg03 = (ImageView) findViewById(R.id.gameplay_ans2_03img);
		
		// The two rows share positions: the first text button and the first image button both
		// report position 0 in onClick, and so on.
		mAns1Btn01.setOnClickListener(this);
		mAns1Btn02.setOnClickListener(this);
		mAns1Btn03.setOnClickListener(this);

		mAns2Btn01.setOnClickListener(this);
		mAns2Btn02.setOnClickListener(this);
		mAns2Btn03.setOnClickListener(this);
		mTxtbtn = (LinearLayout)findViewById(R.id.gameplay_lin01);
		mImgbtn = (LinearLayout)findViewById(R.id.gameplay_lin02);
		mKomati = (ImageView) findViewById(R.id.gameplay_quest_komati);
		mAnsCnttxt = (TextView) findViewById(R.id.gameplay_anscnt);
		mQuestCnttxt = (TextView) findViewById(R.id.gameplay_questnum);

	}
	
	/**
	 * 問題文をセットする
	 */
	private void setQuestionData(){	//各問題のセットした際の処理
		// Draws the question at mRandomNumdata from what remains of the set; nothing is drawn once
		// the list is empty.
		if(mQuizsetlist.size() > 0){
			mQuestData = mQuizsetlist.get(mQuestionNum[mRandomNumdata]);	
				mQuestiontxt.setText(mQuestData.gamequestion);
				mQuestCnttxt.setText(mQuestCnttext[nowquestCnt - 1]);
			 // The image row is used only when all three image names are non-null and non-empty;
			 // any gap falls back to the text row.
			 if(mQuestData.gamequizAns1_img != null && mQuestData.gamequizAns2_img != null && mQuestData.gamequizAns3_img != null
					 			&& !mQuestData.gamequizAns1_img.equals("") && !mQuestData.gamequizAns2_img.equals("") && !mQuestData.gamequizAns3_img.equals("")){
				 			mTxtbtn.setVisibility(View.GONE);
				 			mImgbtn.setVisibility(View.VISIBLE);
				 			setImgBtnAnsSet();	//ビジュアル回答をセットする
			}else{
					mTxtbtn.setVisibility(View.VISIBLE);
					mImgbtn.setVisibility(View.GONE);
					setTxtbtnAnsSet();	//テキスト回答をセットする
			}
			 // Reads the head of mKomatitype without removing it; nextQuestSet removes it after
			 // the answer.
			 mKomatiNum = mKomatitype.get(0);	//コマチアイコンセット
			 mKomati.setImageResource(komatiquest[mKomatiNum]);
			 mAnsCnttxt.setText(String.valueOf(mAnsOK)+"/5");
		}
	}
		/**
		 * Places the three answer texts by the chosen ordering and records where each went. With
		 * ordering {2, 0, 1}, button 0 gets answer 3, button 1 answer 1 and button 2 answer 2, so
		 * nowDataquiz gets ans 1, ans1 2 and ans2 0, and only a tap on the middle button scores.
		 */
		private void setTxtbtnAnsSet(){	//問題セット（文字列）
			int i = 0;
			int mAnsbt1DATA = 0, mAnsbt2DATA = 0, mAnsbt3DATA = 0;
			
			int[] ansno = mAnsDataset.get(mbtnRanNum);
			// The list is filled first so that set(i) has an element to replace at each index.
			List<String> ansdata = new ArrayList<String>();
			 ansdata.add(mQuestData.gamequizAns1_txt);
			 ansdata.add(mQuestData.gamequizAns2_txt);
			 ansdata.add(mQuestData.gamequizAns3_txt);
			for(i = 0; i < 3;i++){
				 if(ansno[i] == 0){
					 ansdata.set(i, mQuestData.gamequizAns1_txt);
					 mAnsbt1DATA = i;
				 }else if(ansno[i] == 1){
					 ansdata.set(i, mQuestData.gamequizAns2_txt);
					 mAnsbt2DATA = i;
				 }else if(ansno[i] == 2){
					 ansdata.set(i, mQuestData.gamequizAns3_txt);
					 mAnsbt3DATA = i;
				 }
			 }
			 mAnstxt01.setText(ansdata.get(0));
			 mAnstxt02.setText(ansdata.get(1));
			 mAnstxt03.setText(ansdata.get(2));
			 // Answer 1's button position becomes nowquizAns, which setAnsDataDialog compares with
			 // the tapped position.
			 mnowDataquiz = new nowDataquiz(mQuestData.gamequestion,mQuestData.gamequizExplain,mAnsbt1DATA,mAnsbt2DATA,mAnsbt3DATA,mKomatiNum);
		}
		
		private void setImgBtnAnsSet(){
			int[] ansnodata = mAnsDataset.get(mbtnRanNum);
			// When the loading screen is already up, it is only closed and no images are requested
			// for this question.
			if(!Loading.showing()){	//ロード画面が出ていなかったら
				loadDate(ansnodata);
			}else{
				Loading.showend();
				//ロード画面が出ていたら
			}
	}

		private void loadDate(int[] anslistdata){
			ConnectivityManager connectivityManager =
		                 (ConnectivityManager) getSystemService (Context.CONNECTIVITY_SERVICE);
			// With no active network the three images are decoded from drawables named by the
			// question and drawn at once.
			if (connectivityManager.getActiveNetworkInfo() == null){
				mAnsbt1 = setImgeData(mQuestData.gamequizAns1_img);	//画像データセット
				mAnsbt2 = setImgeData(mQuestData.gamequizAns2_img);
				mAnsbt3 = setImgeData(mQuestData.gamequizAns3_img);
				mNiftysetupimgFlg = true;
				setAnsbtnImgData(anslistdata);
			}else{	//オンライン接続時
				// Online, all three fetches run in the background, and the last callback to finish
				// draws the buttons.
				Loading.showCommunication(this);	//通信中画面表示
				// Reset before the fetches start so the callbacks count from zero for this
				// question.
				niftycnt = 0;
				getNiftyTipsimg(mQuestData.gamequizAns1_img,anslistdata,0);	//クラウドから情報を獲得
				getNiftyTipsimg(mQuestData.gamequizAns2_img,anslistdata,1);	//クラウドから情報を獲得
				getNiftyTipsimg(mQuestData.gamequizAns3_img,anslistdata,2);	//クラウドから情報を獲得
			}
		}
		/**
		 * Does nothing until all three bitmaps are ready, then uses the same mapping as
		 * setTxtbtnAnsSet: the bitmap of the answer named by entry i goes on image view i, and
		 * answer 1's position becomes the correct one.
		 */
		private void setAnsbtnImgData(int[] anslist){
				int i = 0;
				int mAnsbt1DATA = 0, mAnsbt2DATA = 0, mAnsbt3DATA = 0;
				 if(mNiftysetupimgFlg){
					 for(i = 0; i < 3;i++){
						 if(anslist[i] == 0){
							 setBitmapdata(i,mAnsbt1);
							 mAnsbt1DATA = i;
						 }else if(anslist[i] == 1){
							 setBitmapdata(i,mAnsbt2);
							 mAnsbt2DATA = i;
						 }else if(anslist[i] == 2){
							 setBitmapdata(i,mAnsbt3);
							 mAnsbt3DATA = i;
						 }
					 }
					 mnowDataquiz = new nowDataquiz(mQuestData.gamequestion,mQuestData.gamequizExplain,mAnsbt1DATA,mAnsbt2DATA,mAnsbt3DATA,mKomatiNum);
				 }
		}
		/**
		 * Puts a bitmap on answer image view 0, 1 or 2; any other index is ignored.
		 */
		private void setBitmapdata(int listnum,Bitmap bitdata){
			switch (listnum) {
			case 0:
				mAnsimg01.setImageBitmap(bitdata);
			case 1:
				mAnsimg02.setImageBitmap(bitdata);
				break;
			case 2:
				mAnsimg03.setImageBitmap(bitdata);
				break;
			}
		}
		/**
		 * Looks up a drawable of this name in the app package and decodes it; a null or empty name
		 * returns null.
		 */
		private Bitmap setImgeData(String imgfileName){
			Bitmap ansbitmapdata = null;
			  if(imgfileName == null || imgfileName.equals("")){
			  }else{
			   Resources r;
			   r = this.getResources();
			   int resId = r.getIdentifier(imgfileName, "drawable", this.getPackageName());
			   ansbitmapdata = BitmapFactory.decodeResource(this.getResources(), resId);

			  }
			return ansbitmapdata;
		}
	
		/**
		 * Fetches "<name>.png" from NCMB file storage. A failed fetch falls back to the local
		 * drawable of the same name, a successful one decodes the bytes, and either way the
		 * callback counts once toward niftycnt.
		 */
		private void getNiftyTipsimg(String imgfileName,int[] anslist,final int ansnum){
			final String imgfileName1 = imgfileName;
			final int[] anslistdata = anslist; 
			String mAnsimgfinal;
				mAnsimgfinal =  imgfileName +".png";
				NCMBFile file = null;
			try{
				file = new NCMBFile(mAnsimgfinal);
			}catch (NCMBException e) {e.printStackTrace();}	//ファイルデータ格納
				file.fetchInBackground(new FetchFileCallback(){
				    @Override
				    public void done(byte[] data, NCMBException e) {
				      if(e!=null){
				        // ファイルのダウンロード失敗
				        // エラー処理
				    	e.printStackTrace();
				    	Bitmap img1 = setImgeData(imgfileName1);	//クラウド投げずにローカルから取得
				    	// ansnum (0 to 2) is the answer this image belongs to and picks the bitmap
				    	// field, whatever order the downloads finish in. niftycnt counts finished
				    	// callbacks; loadDate and nextQuestSet reset it to 0.
				    	switch (ansnum) {
				    	case 0:
				    		mAnsbt1 = img1;
				    		break;
				    	case 1:
				    		mAnsbt2 = img1;
				    		break;
				    	case 2:
				    		mAnsbt3 = img1;
				    		break;
				    	}
				    	niftycnt++; 
				      } else{
				        // ファイルのダウンロード成功
				        // 取得したByte配列から画像を生成する場合
				        if(data!=null){
				          // decodeByteArray yields null for bytes it cannot decode, so the answer
				          // slot can end up null.
				          Bitmap img = BitmapFactory.decodeByteArray(data, 0, data.length);
				          bt = img;
				          // img変数を使用した処理
				          switch (ansnum) {
					    	case 0 :
					    		mAnsbt1 = bt;
					    		break;
					    	case 1 :
					    		mAnsbt2 = bt;
					    		break;
					    	case 2 :
					    		mAnsbt3 = bt;
					    		break;
					    	}
				        }
				        niftycnt++;
				      }
				      // The last of the three callbacks to finish ends loading: it closes the
				      // loading screen, sets the flag and draws the buttons.
				      if(niftycnt == 3){
				    	 Loading.showend();	//準備完了のLoad解放
				    	 mNiftysetupimgFlg = true;
				    	 setAnsbtnImgData(anslistdata);
				      }
				  }});
		}
	/**
	 * Answer layout for one question: nowquizAns is the button position of answer 1, and
	 * nowquizNotAns1 and nowquizNotAns2 are those of answers 2 and 3, each 0 to 2.
	 */
	public static class nowDataquiz{	//問題データ格納クラス
		String nowquizquestion;	//問題データ
		String nowquizAnspoint;	//解説データ
		int 	nowquizAns;		//正解数字データ
		int		nowquizNotAns1;	//１つ目の不正解データ
		int		nowquizNotAns2;	//２つ目の不正解データ
		int 	komatiimgNum;	//コマチ画像のNo格納
		nowDataquiz(String quest,String point,int ans,int ans1,int ans2,int imgNum){
			this.nowquizquestion = quest;
			this.nowquizAnspoint = point;
			this.nowquizAns = ans;
			this.nowquizNotAns1 = ans1;
			this.nowquizNotAns2 = ans2;
			this.komatiimgNum = imgNum;
		}
	}
		/**
		 * Set by setQuestionData and read by every method that builds the answer buttons,
		 * including the cloud callbacks.
		 */
		private GameExtradata.GameQuizData mQuestData;	//現在表示させる問題データ
		@Override
		public void onStart(){
			super.onStart();
		}
		@Override
		public void onResume(){
			// setQuestionData runs on every resume and redraws the current question with the same
			// random picks, also after a return from the clear screen.
			super.onResume();
			title.setText(getString(R.string.pagename_gameplay));
			setQuestionData();
		}
	
	
	@Override
	public void onBackPressed() {
		if(mAlertData == null){
			AlertDialog.Builder BuilderData = new AlertDialog.Builder(this)
		    .setMessage("クイズを終了しますか？")
		    .setCancelable(false)
		    .setPositiveButton("はい",
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	// Clearing the field lets the next back press build a new dialog.
		        	mAlertData.dismiss();
		        	mAlertData = null;
		        	finish();
		        }
		    })
		    .setNegativeButton("いいえ",
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	mAlertData.dismiss();
		        	mAlertData = null;
		        }
		    });
			BuilderData.create();
			mAlertData = BuilderData.show();
		}
		
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	//結果を返す
		super.onActivityResult(requestCode, resultCode, data);
		// 21 is the request code nextQuestSet uses for Gameclear_Activity. Result 0 also finishes
		// this screen with result 1 for its caller, and result 1 finishes it alone.
		if (requestCode == 21) {
			if (resultCode == 0) {
				// トップページへ
				setResult(1);
				finish();
			}else if (resultCode == 1) {
				// 再挑戦
				finish();
			}
		}
	}

	public void onClick(View v) {
		// A text button and an image button in the same place report the same position, 0 to 2.
		switch(v.getId()){
		case R.id.gameplay_ans1_01:			setAnsDataDialog(0);		break;
		case R.id.gameplay_ans1_02:			setAnsDataDialog(1);		break;
		case R.id.gameplay_ans1_03:			setAnsDataDialog(2);		break;
		case R.id.gameplay_ans2_01:			setAnsDataDialog(0);		break;
		case R.id.gameplay_ans2_02:			setAnsDataDialog(1);		break;
		case R.id.gameplay_ans2_03:			setAnsDataDialog(2);		break;
		}
	}
	private void setAnsDataDialog(int ansdata){	//回答した時にダイアログを出す
		// Taps are handled only while the question counter is at most five.
		if(nowquestCnt <= QuestMax){
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(R.layout.item_quizdialog,(ViewGroup) findViewById(R.id.item_quiz_anstop));
			TextView anstitle = (TextView) layout.findViewById(R.id.gamedialog_title);		//正解or不正解
			ImageView ansimg = (ImageView) layout.findViewById(R.id.gamedialog_img);	//正解or不正解Komati
			final TextView anspoint = (TextView) layout.findViewById(R.id.gamedialog_pointtxt);	//解説
			// Rewrites the stored explanation in place; slashes become line breaks, so later calls
			// leave it unchanged.
			mnowDataquiz.nowquizAnspoint = setPointText(mnowDataquiz.nowquizAnspoint);
			anspoint.setText(mnowDataquiz.nowquizAnspoint);
			final ImageView ansAndImg = (ImageView) layout.findViewById(R.id.gamedialog_andimg);	//回答画像

			// A tap is correct only when its position equals where answer 1 was placed; the score
			// rises before the dialog is built.
			if(mnowDataquiz.nowquizAns == ansdata){	//正解時
				mAnsOK = mAnsOK + 1;
				anstitle.setText("正解です");	
				ansimg.setImageResource(komatiOKimg[mKomatiNum]);
			} else {
				anstitle.setText("不正解です");
				ansimg.setImageResource(komatiNGimg[mKomatiNum]);
			}
				
			// The dialog image is answer 1's bitmap, shown only when one is loaded.
			if(mAnsbt1 != null){
				ansAndImg.setImageBitmap(mAnsbt1);
			}

			// One answer dialog at a time; dismissAlert sets mAlertD back to null.
			if(mAlertD == null){
				AlertDialog.Builder Builder = new AlertDialog.Builder(this)
				.setView(layout)
				.setCancelable(false)
				.setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dismissAlert();
						ansAndImg.setImageBitmap(null);	//ダイアログを閉じたタイミングでー
					}
				});
				Builder.create();
				mAlertD = Builder.show();
			}
		}
	}
	/**
	 * Splits on "/" and rejoins with line breaks, so "ab/cd/ef" becomes three lines. With limit 0
	 * trailing empty pieces are dropped, so "ab/" gives just "ab".
	 */
	private String setPointText(String ptxt){		//解説の文を改行する
		String[] lines = ptxt.split("/", 0);
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < lines.length;i++){
			if(i != 0){
				sb.append("\n");
			}
		sb.append(lines[i]);
		}
		return sb.toString();
	}
	
	/**
	 * ダイアログを閉じて次の問題へ進む
	 *
	 */
	public void dismissAlert(){
		// nextQuestSet runs before dismiss, and only while the dialog is showing.
		if(mAlertD == null){return;}
		if(mAlertD.isShowing()){
			nextQuestSet();
			mAlertD.dismiss();
			mAlertD = null;
		}
	}
	
	/**
	 * ダイアログが出ている間に行う処理
	 *
	 */
	private void nextQuestSet(){	//次にいく時の処理
		 // Image answers are cleared only when a full set was loaded, and the count is reset for
		 // the next question's fetches.
		 if(mNiftysetupimgFlg){
			 mAnsbt1 = null;
			 mAnsbt2 = null;
			 mAnsbt3 = null;
			 mAnsimg01.setImageBitmap(null);
			 mAnsimg02.setImageBitmap(null);
			 mAnsimg03.setImageBitmap(null);
			 mNiftysetupimgFlg = false;
			 niftycnt = 0;
		 }
		 // After the fifth question the clear screen starts with the score under request code 21,
		 // and nowquestCnt is set to 0.
		 if(QuestMax <= nowquestCnt){
			 Intent intent = new Intent(this, Gameclear_Activity.class);
			 intent.putExtra("score",mAnsOK); //スコア
			 startActivityForResult(intent, 21);
			 nowquestCnt = 0;
		}
			else{
			mKomatitype.remove(0);
			// The int argument selects remove by index, dropping the answered question; the new
			// index is drawn below the new size, so after question 1 the list holds 4 and the
			// index is 0 to 3.
			mQuizsetlist.remove(mQuestionNum[mRandomNumdata]);
			nowquestCnt = nowquestCnt + 1;
			int size = mQuizsetlist.size();	//問題数
			 mRandomNumdata = new Random().nextInt(size);
			 mbtnRanNum = new Random().nextInt(6);
			setQuestionData();	//次の問題セット
		}
	}
}
