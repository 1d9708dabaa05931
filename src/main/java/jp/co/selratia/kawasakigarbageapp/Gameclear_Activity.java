/*
 * Shows the result of a quiz round. The "score" extra, the number of correct answers, picks one of
 * six encouragement lines and is also shown as the count. setKomatiText breaks each line into
 * display lines at "/". The replay button and the back key finish with result code 1, and the end
 * button with 0, for the screen that started this one.
 */
package jp.co.selratia.kawasakigarbageapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Gameclear_Activity extends Activity implements View.OnClickListener {

    private TextView mMessageKomati,mScoretxt,title;
    private final int SET_RESULT = 1;
    private final String mKomatiMessage[] = {"残念、私たちといっしょに頑張ろう！",
    "もう少し！私たちといっしょに頑張ろう！",
    "少しわかってきたかな？/もうひと頑張りだよ！",
    "その調子だよ！/頑張ろうね！",
    "全問正解までもう少し！/あとひと頑張りだよ！",
    "すごい！次も頑張ってね！"
    };
    /**
     * Taken from "score" (default 0) and used as the index into mKomatiMessage, so scores 0
     * through 5 each have a message.
     */
    private int mKomatimesNum = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gameclear_activity);
        init();
        Intent intent = getIntent();
        // Read after init but before onResume, which is where it is displayed.
        mKomatimesNum = intent.getIntExtra("score", 0);
    }

    @Override
    public void onBackPressed(){
        // Does not call the superclass. It sets the result and finishes, so the caller receives
        // code 1.
        setResult(SET_RESULT);
        finish();
    }

    private void init(){
        LinearLayout naviCon = (LinearLayout)findViewById(R.id.navi_gameclear);
        title = (TextView)naviCon.findViewById(R.id.navi_title);
        ImageButton naviBtn = (ImageButton)naviCon.findViewById(R.id.navi_btn);
        naviBtn.setEnabled(false);
        naviBtn.setVisibility(View.INVISIBLE);
        ImageButton naviBackbtn = (ImageButton)naviCon.findViewById(R.id.navi_backbtn);
        naviBackbtn.setOnClickListener(this);
        naviBackbtn.setEnabled(false);
        naviBackbtn.setVisibility(View.INVISIBLE);
        //ゲームクリアで開くかもやめるかの選択ボタン
        ImageButton mReplaybtn = (ImageButton)findViewById(R.id.gameclear_replaybtn);
        ImageButton mEndbtn = (ImageButton)findViewById(R.id.gameclear_backbtn);
        mReplaybtn.setOnClickListener(this);
        mEndbtn.setOnClickListener(this);
        //こまちのけー君が言うメッセージ用のもの
        mMessageKomati = (TextView)findViewById(R.id.gameclear_komatimes);
        mScoretxt = (TextView)findViewById(R.id.gameclear_datatxt);
    }

    /**
     * 表示がされている時
     */
    @Override
    public void onResume() {
        super.onResume();
        title.setText(getString(R.string.pagename_gameclear));
        //正解数に応じたメッセージを表示する
        String message = setKomatiText(mKomatiMessage[mKomatimesNum]);
        mMessageKomati.setText(message);
        String score = "正解数 " + mKomatimesNum;
        mScoretxt.setText(score);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 文字列を「/」で区切り、改行を挿入する
     * @param text 元の文字列
     * @return 改行を挿入した文字列
     */
    private String setKomatiText(String text){
        // A limit of 0 drops trailing empty strings. A text without "/" comes back unchanged.
        String str[] = text.split("/",0);
        StringBuilder sb = new StringBuilder();
        for(int i = 0;i<str.length;i++){
            if(i != 0){
                sb.append("\n");
            }
            sb.append(str[i]);

        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.gameclear_replaybtn:
               //継続メッセージ送信
               setResult(SET_RESULT);
               finish();
               break;
           case R.id.gameclear_backbtn:
               //閉じるメッセージ送信
               setResult(0);
               finish();
               break;
       }
    }
}
