/*
 * Level select for the quiz game. Each of the three buttons starts Gameplay_Activity for a result
 * with request code 20, passing a level label from mQuizLevelName under "gameLevel". When that
 * result comes back with code 1, this screen closes as well.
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

/**
 * ゲーム選択
 */
public class Game_Activity extends Activity implements View.OnClickListener {

    /**
     * Indexes 0, 1 and 2 match the first, second and third level buttons in onClick.
     */
    private final String mQuizLevelName[] = {"初","中","上"};
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_activity);
        init();
    }

    private void init(){
        LinearLayout naviCon = (LinearLayout)findViewById(R.id.navi_game);
        title = (TextView)naviCon.findViewById(R.id.navi_title);
        ImageButton naviBtn = (ImageButton)naviCon.findViewById(R.id.navi_btn);
        naviBtn.setEnabled(false);
        naviBtn.setVisibility(View.INVISIBLE);
        ImageButton naviBackbtn = (ImageButton)naviCon.findViewById(R.id.navi_backbtn);
        naviBackbtn.setOnClickListener(this);
        naviBackbtn.setEnabled(false);
        naviBackbtn.setVisibility(View.INVISIBLE);

        ImageButton mQ1Btn = (ImageButton)findViewById(R.id.game_lev1btn);
        ImageButton mQ2Btn = (ImageButton)findViewById(R.id.game_lev2btn);
        ImageButton mQ3Btn = (ImageButton)findViewById(R.id.game_lev3btn);
        mQ1Btn.setOnClickListener(this);
        mQ2Btn.setOnClickListener(this);
        mQ3Btn.setOnClickListener(this);


    }

    /**
     * 表示がされている時
     */
    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, using the view that init found.
        title.setText(getString(R.string.pagename_game));
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.game_lev1btn:
                setGamedata(0);
                break;
            case R.id.game_lev2btn:
                setGamedata(1);
                break;
            case R.id.game_lev3btn:
                setGamedata(2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 20 is handled. Result code 1 finishes this screen; any other code keeps
        // level select open.
        if(requestCode == 20) {
            //閉じる通信がきたら閉じる
            if(resultCode == 1){
                finish();
            }
        }
    }

    private void setGamedata(int i){
        Intent intent = new Intent(this, Gameplay_Activity.class);
        intent.putExtra("gameLevel", mQuizLevelName[i]);
        // The request code 20 must match the check in onActivityResult.
        startActivityForResult(intent, 20);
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
}
