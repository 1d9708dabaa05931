/*
 * Reads a text file from the app's assets in the given character set and returns its lines as a
 * list of unsplit strings. ListCSV keeps every line of weatherList.csv and drops the first line of
 * any other file; getDownloadCSV always drops the first line. On a read or decoding failure both
 * return the lines read so far, often none.
 */
package jp.co.selratia.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ReadCSV {

    public static ArrayList<String> ListCSV(Context con, String fileName, String upCode){


        // Lines are stored as read; splitting on commas is left to the caller.
        ArrayList<String> data = new ArrayList();

            // Assetsにあるcsvファイルを読み込み
            // The asset stream is closed on leaving the try, also when reading or decoding fails.
            try (InputStream is = con.getResources().getAssets().open(fileName)) {
                // upCode is a charset name; an unknown one throws UnsupportedEncodingException and
                // the empty list is returned.
                InputStreamReader isr = new InputStreamReader(is, upCode);
                BufferedReader br = new BufferedReader(isr);

                String line = "";

                // Only this exact file name keeps its first line.
                if(fileName.equals("weatherList.csv")) {

                } else {
                    br.readLine();        //１行目を読み飛ばす
                }
                // 1行ずつ読み出し
                while ((line = br.readLine()) != null) {

                    data.add(line);

                }

                // ファイルを閉じる
                br.close();
                is.close();

                return data;

            } catch (FileNotFoundException f) {
                f.printStackTrace();

            } catch (UnsupportedEncodingException e){
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        // Reached only after an exception; holds whatever lines were added before it.
        return data;
    }


    /**
     * Same as ListCSV but drops the first line for every file; it reads from the assets too.
     */
    public static ArrayList<String> getDownloadCSV(Context con, String fileName, String upCode){

        ArrayList<String> data = new ArrayList();

        // Assetsにあるcsvファイルを読み込み
        // The asset stream is closed on leaving the try, also when reading or decoding fails.
        try (InputStream is = con.getResources().getAssets().open(fileName)) {
            InputStreamReader isr = new InputStreamReader(is, upCode);
            BufferedReader br = new BufferedReader(isr);

            String line = "";

            // On an empty file this returns null and the loop below adds nothing.
            br.readLine();

            // 1行ずつ読み出し
            while ((line = br.readLine()) != null) {

                data.add(line);

            }

            // ファイルを閉じる
            br.close();
            is.close();

            return data;

        } catch (FileNotFoundException f) {
            f.printStackTrace();

        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }



}
