/*
 * Loads quiz rows from a downloaded CSV, or from the default CSV when the download gives no lines,
 * and turns them into GameQuizData objects that can be filtered by level. getChangedCsv splits
 * each line into fields, keeping commas inside quoted cells and dropping quote marks. getQuizData
 * maps rows of exactly 11 fields to objects, and setLeveldata picks those of one level. The output
 * of each method has the input type of the next, so they chain in that order.
 */
package jp.co.selratia.gameplay;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.selratia.common.ReadCSV;

// GameExtradataクラスは，ダウンロードフォルダ及びディフォルトCSVからクイズデータの抽出を担当。
public class GameExtradata {
    /**
     * File name and character encoding passed to both ReadCSV readers in getChangedCsv; set once
     * by the constructor.
     */
    private String mCsvName;
    private String mEncode;

    /**
     * Chooses the CSV name and encoding from the default locale before any read.
     */
    public GameExtradata() {

        Locale local = Locale.getDefault();
        if(local.equals(Locale.JAPANESE) || local.equals(Locale.JAPAN)){
            mCsvName = "QuizData.csv";
            mEncode = "Shift_JIS";
        }else{
            mCsvName = "QuizData.csv";
            mEncode = "Shift_JIS";
        }
    }

    //　ダウンロードCSV（無ければディフォルトCSV）を読み込みし、カンマ区切りでArrayListに格納
    public ArrayList<String[]> getChangedCsv(Context context) {
        ArrayList<String[]> changedCsv = new ArrayList<>();
        ArrayList<String> csvImport = ReadCSV.getDownloadCSV(context, mCsvName, mEncode);
        // An empty downloaded list switches to the default CSV, read with the same name and
        // encoding.
        if (csvImport.size() <= 0) csvImport = ReadCSV.ListCSV(context, mCsvName, mEncode);
        String[] commaSplitLine;
        char bufChar;
        for (int i = 0; i < csvImport.size(); i++) {
            // Counts quoted commas that were masked; when it stays zero the restore pass is
            // skipped.
            int comma_count_normal = 0;
            String oneLine = csvImport.get(i);
            ArrayList<CommaPlace> commaPlaceList = new ArrayList<>();

            //　セルの""対策
            if (oneLine.contains("\"")) {
                // Inside quotes a comma is masked with this character so that the split on commas
                // does not break the cell.
                char _new = '、';
                char comma = ',';

                // comma_count is the character offset inside the current field, comma_separate the
                // index of the current field (separators seen so far), and cell_in whether the
                // scan is between quotes.
                int comma_count = 0;
                int comma_separate = 0;
                boolean cell_in = false;

                //　csvの文字数分回す
                for (int k = 0; k < oneLine.length(); k++) {
                    bufChar = oneLine.charAt(k);

                    if (bufChar == '\"') {
                        //　セルの""真偽値切替
                        if (!cell_in) {
                            cell_in = true;
                            // Only a field's opening quote goes uncounted; one that reopens the
                            // cell after a doubled quote ("") is a character of the cell.
                            if (comma_count > 0) comma_count++;
                        } else {
                            cell_in = false;
                            // Offsets count from the character after the opening quote, up to the
                            // next separator. They match field indexes only when that quote is the
                            // first character of its field.
                            comma_count++;
                        }
                    } else if (bufChar == comma){
                        if (cell_in) {
                            //　セル内のカンマを一時的に読点へ置き換え、位置を記録
                            StringBuilder s_buf = new StringBuilder();
                            s_buf.append(oneLine);
                            // One character is replaced by one, so the line length and the index k
                            // stay aligned.
                            s_buf.setCharAt(k, _new);
                            oneLine = s_buf.toString();
                            comma_count_normal++;
                            comma_count++;
                            // Example: for 1,"a,b",c the quoted comma is at field 1, and the count
                            // has reached 2 by this point, so (1,2) is recorded.
                            commaPlaceList.add(new CommaPlace(comma_separate,comma_count));
                        } else {
                            //　セル外のカンマ（区切り）
                            comma_separate++;
                            comma_count = 0;
                        }
                    } else {
                        if(cell_in) comma_count++;

                    }
                }
            }
            // Limit -1 keeps trailing empty fields, so a row whose last column is empty still has
            // all its fields.
            commaSplitLine = oneLine.split(",", -1);

            //　対策で抜いたカンマを戻す
            if (comma_count_normal > 0) {
                for (int n = 0; n < commaPlaceList.size(); n++) {
                    int comma_separate_normal = commaPlaceList.get(n).comma_separate;
                    int comma_count_normal_buf = commaPlaceList.get(n).comma_place_in_cell;
                    StringBuilder s = new StringBuilder();
                    s.append(commaSplitLine[comma_separate_normal]);
                    // Continuing the example, field 1 is "a、b" with the opening quote at offset 0,
                    // so offset 2 gets its comma back.
                    s.setCharAt(comma_count_normal_buf, ',');
                    commaSplitLine[comma_separate_normal] = s.toString();
                }
            }

            //　セル内の"を取り除く
            for (int r = 0; r < commaSplitLine.length; r++) {
                // Splitting on the quote and joining the pieces drops every quote character, so a
                // doubled quote vanishes entirely and "a,b" becomes a,b.
                if (commaSplitLine[r].contains("\"")) {
                    String[] _buf = commaSplitLine[r].split("\"");
                    StringBuilder bu = new StringBuilder();
                    for (String s : _buf) bu.append(s);
                    commaSplitLine[r] = bu.toString();
                }
            }
            changedCsv.add(commaSplitLine);
        }
        // One String[] per input line, in file order; no line is filtered out here.
        return changedCsv;
    }

    /**
     * Location of one masked comma: the field index after splitting and the character offset
     * within that field string.
     */
    private class CommaPlace{
        int comma_separate;
        int comma_place_in_cell;
        CommaPlace(int comma_separate,int comma_place_in_cell){
            this.comma_separate = comma_separate;
            this.comma_place_in_cell = comma_place_in_cell;
        }
    }
    // CSVの各行をGameQuizDataに変換し、表示リストに格納
    public ArrayList<GameQuizData> getQuizData(ArrayList<String[]> alistList) {
        // Builds one GameQuizData per accepted row, in input order.
        ArrayList<GameQuizData> quizlist = new ArrayList<>();
        for (int i = 0; i < alistList.size(); i++) {
            GameQuizData gameData = new GameQuizData();
            String[] xData = alistList.get(i);
            // Rows with fewer or more than 11 fields are dropped. The columns in order are ID,
            // level, genre, question, three answer texts, three answer images and explanation.
            if (10 < xData.length && xData.length <= 11) {
                gameData.gamequizID = xData[0];
                gameData.gamequizLevel = xData[1];
                gameData.gamequizGenre = xData[2];
                gameData.gamequestion = xData[3];
                gameData.gamequizAns1_txt = xData[4];
                gameData.gamequizAns2_txt = xData[5];
                gameData.gamequizAns3_txt = xData[6];
                gameData.gamequizAns1_img = xData[7];
                gameData.gamequizAns2_img = xData[8];
                gameData.gamequizAns3_img = xData[9];
                gameData.gamequizExplain = xData[10];
                quizlist.add(gameData);
            }
        }
        return quizlist;
    }

    /**
     * One quiz question. The package-private constructor and ID, level and genre fields limit
     * creating it and reading those three to this package.
     */
    public static class GameQuizData {
        String gamequizID = null;
        String gamequizLevel = null;
        String gamequizGenre = null;
        public String gamequestion = null;
        public String gamequizAns1_txt = null;
        public String gamequizAns2_txt = null;
        public String gamequizAns3_txt = null;
        public String gamequizAns1_img = null;
        public String gamequizAns2_img = null;
        public String gamequizAns3_img = null;
        public String gamequizExplain = null;

        GameQuizData() {}
    }


    //  表示リストから，レベル別の要素を引き出す
    public ArrayList<GameQuizData> setLeveldata(ArrayList<GameQuizData> quizDATA, String level) {
        // Exact, case-sensitive match on the level string. A null list gives an empty result,
        // level must be non-null because equals is called on it, and entries with a null level
        // never match.
        ArrayList<GameQuizData> quiz_leveldata = new ArrayList<>();
        if (quizDATA != null) {
            for (int i = 0; i < quizDATA.size(); i++) {
                String gamelevel = quizDATA.get(i).gamequizLevel;
                if (level.equals(gamelevel)) quiz_leveldata.add(quizDATA.get(i));
            }
        }
        return quiz_leveldata;
    }
}
