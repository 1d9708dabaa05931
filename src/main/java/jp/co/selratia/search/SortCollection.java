/*
 * Groups search entries by the first character of their index text and builds one list ordered by
 * group. It hands that list to the application object, together with the start position of each
 * group in it. relistData drives the whole flow: it makes fresh buckets, replaces each entry's
 * index with the head returned by SearchExtraData.checkHeadData, and drops the entry into the
 * matching bucket. appendAllListData then joins the buckets, and headIndexFound works out the
 * offsets through indexNumber. Mode 1 uses ten kana buckets and mode 2 uses twenty-seven ("1",
 * then A to Z), with the ten kana fields reused as the same-letter English buckets.
 */
package jp.co.selratia.search;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.selratia.kawasakigarbageapp.MyApplicationEvent;

/**
 * All working state lives in instance fields: the bucket lists and the running total used by
 * indexNumber. relistData replaces the buckets on every call, so entries from one call do not
 * carry into the next.
 */
class SortCollection {
    /*リスト*/
    //Japan List
    private ArrayList<SearchExtraData.GomiData> indexListA,indexListK,indexListS,indexListT,indexListN,indexListH,indexListM,indexListY,indexListR,indexListW;

    //English List
    private ArrayList<SearchExtraData.GomiData> indexList1,indexListB,indexListC,
            indexListD,indexListE,indexListF,indexListG,
            indexListI,indexListJ,
            indexListL,indexListO,
            indexListP,indexListQ,
            indexListU,indexListV,
            indexListX,indexListZ;

    /*リスト種類作成*/
    private void listCreate(int langmode){
        /*日本語リスト*/
        indexListA = new ArrayList<>();
        // The ten kana buckets are created in every mode because mode 2 also uses them, as its A,
        // K, S, T, N, H, M, Y, R and W buckets.
        indexListK = new ArrayList<>();
        indexListS = new ArrayList<>();
        indexListT = new ArrayList<>();
        indexListN = new ArrayList<>();
        indexListH = new ArrayList<>();
        indexListM = new ArrayList<>();
        indexListY = new ArrayList<>();
        indexListR = new ArrayList<>();
        indexListW = new ArrayList<>();

        /*英語リスト*/
        if(langmode == 2) {
            // The remaining English buckets exist only after a mode 2 call, and listClear and
            // appendAllListData touch them only in mode 2.
            indexList1 = new ArrayList<>();
            indexListB = new ArrayList<>();
            indexListC = new ArrayList<>();
            indexListD = new ArrayList<>();
            indexListE = new ArrayList<>();
            indexListF = new ArrayList<>();
            indexListG = new ArrayList<>();
            indexListI = new ArrayList<>();
            indexListJ = new ArrayList<>();
            indexListL = new ArrayList<>();
            indexListO = new ArrayList<>();
            indexListP = new ArrayList<>();
            indexListQ = new ArrayList<>();
            indexListU = new ArrayList<>();
            indexListV = new ArrayList<>();
            indexListX = new ArrayList<>();
            indexListZ = new ArrayList<>();
        }
    }

    /*リスト種類クリア*/
    private void listClear(int langmode){
        /*日本語リスト*/
        indexListA.clear();
        // Called right after listCreate in relistData, these lists are already empty. Calling
        // listClear before any listCreate would throw NullPointerException on the null fields.
        indexListK.clear();
        indexListS.clear();
        indexListT.clear();
        indexListN.clear();
        indexListH.clear();
        indexListM.clear();
        indexListY.clear();
        indexListR.clear();
        indexListW.clear();

        /*英語リスト*/
        if(langmode == 2) {
            // The English-only lists are cleared under the same mode 2 condition under which
            // listCreate built them.
            indexList1.clear();
            indexListB.clear();
            indexListC.clear();
            indexListD.clear();
            indexListE.clear();
            indexListF.clear();
            indexListG.clear();
            indexListI.clear();
            indexListJ.clear();
            indexListL.clear();
            indexListO.clear();
            indexListP.clear();
            indexListQ.clear();
            indexListU.clear();
            indexListV.clear();
            indexListX.clear();
            indexListZ.clear();
        }
    }

    /*データのリスト格納*/
    void relistData(ArrayList<SearchExtraData.GomiData> list,int langmode,Context mContext){
        //リスト作成
        listCreate(langmode);

        //リストクリア
        listClear(langmode);

        // Entries are visited in input order and appended to buckets in that order, so entries
        // keep their relative order within each group of the joined list.
        for(int listall=0; listall < list.size(); listall++){
            //頭文字検索
            String chackhead,str;
            char onehead;

            if(langmode == 2){
                // Mode 2 upper-cases the index so that lower-case initials reach the
                // capital-letter cases in englishListAdd. Other modes pass the index unchanged.
                str = list.get(listall).index.toUpperCase();
            }else{
                str = list.get(listall).index;
            }
            // An empty index makes charAt(0) throw StringIndexOutOfBoundsException. A null index
            // throws NullPointerException here, or already at toUpperCase in mode 2.
            onehead = str.charAt(0);
            chackhead = SearchExtraData.checkHeadData(langmode,onehead);
            // The entry's index field is overwritten in place with its head, so entries in the
            // caller's list hold their bucket head afterwards instead of their original text. This
            // happens in every mode, including modes that bucket nothing.
            list.get(listall).index = chackhead;

            // Only modes 1 and 2 fill buckets. With any other mode every entry is skipped, and
            // appendAllListData stores nothing.
            switch(langmode){
                case 1:
                    japanListAdd(chackhead,listall,list);
                    break;
                case 2:
                    englishListAdd(chackhead,listall,list);
                    break;
                default:
                    break;
            }

        }

        //リスト連結
        appendAllListData(langmode,mContext);
    }

    /*
    1:インデックス番号
    2:データ
    */
    private void ligView(String listheadline, ArrayList<SearchExtraData.GomiData> list){
        // Writes the bucket's size at debug level, then one comma-joined line per entry listing
        // every field, all in a single log message.
        Log.d("ligView",listheadline+":"+list.size());
        String[] view = new String[list.size()];
        for(int count = 0 ; count < list.size(); count++){
            view[count] = list.get(count).id +","+  list.get(count).index+","+  list.get(count).gomi_name+","+  list.get(count).gomi_yomi+","+  list.get(count).gomi_rui+","+  list.get(count).dashikata_top+","+  list.get(count).dashikata_sub+","+  list.get(count).point+","+  list.get(count).url_link;
        }
        Log.d("ligView", Arrays.toString(view));
    }

    /*リスト連結*/
    private void appendAllListData(int langmode,Context mContext){
        // A fresh list is built on each call and handed to the application. It holds the same
        // entry objects as the buckets, in bucket order.
        ArrayList<SearchExtraData.GomiData> orgGomiData = new ArrayList<>();
        // The cast assumes the application object is a MyApplicationEvent; any other Application
        // class makes it throw ClassCastException.
        MyApplicationEvent application = (MyApplicationEvent) mContext.getApplicationContext();
        switch(langmode){
            case 1:
                // The offsets depend only on bucket sizes, which are final by this point. The
                // order of the addAll calls below must match the order in which headIndexFound
                // walks the buckets, or each offset would point into the wrong group.
                application.setmGomiDataHeadindex(headIndexFound(10,1));
                orgGomiData.addAll(indexListA);
                orgGomiData.addAll(indexListK);
                orgGomiData.addAll(indexListS);
                orgGomiData.addAll(indexListT);
                orgGomiData.addAll(indexListN);
                orgGomiData.addAll(indexListH);
                orgGomiData.addAll(indexListM);
                orgGomiData.addAll(indexListY);
                orgGomiData.addAll(indexListR);
                orgGomiData.addAll(indexListW);
                application.setmGomiData(orgGomiData);
                break;
            case 2:
                // Mode 2 results go through the _EN setters, so they are stored apart from the
                // mode 1 results. The "1" bucket comes first, then A to Z.
                application.setmGomiDataHeadindex_EN(headIndexFound(27,2));
                orgGomiData.addAll(indexList1);
                orgGomiData.addAll(indexListA);
                orgGomiData.addAll(indexListB);
                orgGomiData.addAll(indexListC);
                orgGomiData.addAll(indexListD);
                orgGomiData.addAll(indexListE);
                orgGomiData.addAll(indexListF);
                orgGomiData.addAll(indexListG);
                orgGomiData.addAll(indexListH);
                orgGomiData.addAll(indexListI);
                orgGomiData.addAll(indexListJ);
                orgGomiData.addAll(indexListK);
                orgGomiData.addAll(indexListL);
                orgGomiData.addAll(indexListM);
                orgGomiData.addAll(indexListN);
                orgGomiData.addAll(indexListO);
                orgGomiData.addAll(indexListP);
                orgGomiData.addAll(indexListQ);
                orgGomiData.addAll(indexListR);
                orgGomiData.addAll(indexListS);
                orgGomiData.addAll(indexListT);
                orgGomiData.addAll(indexListU);
                orgGomiData.addAll(indexListV);
                orgGomiData.addAll(indexListW);
                orgGomiData.addAll(indexListX);
                orgGomiData.addAll(indexListY);
                orgGomiData.addAll(indexListZ);
                application.setmGomiData_EN(orgGomiData);
                break;
            default:
                break;
        }
    }


    /*頭文字のindex値を検索*/
    private int[] headIndexFound(int headcount,int langmode){
        int inum = 0;
        // The array has one slot per bucket; the callers pass 10 and 27 to match the two modes.
        // Slot i holds the start of bucket i in the joined list, or -1 when that bucket is empty.
        int[] sum = new int[headcount];

        switch (langmode){
            case 1:
                // The first slot is always 0, even when its bucket is empty, unlike later slots,
                // which become -1 for empty buckets. Its non-negative value also makes the first
                // indexNumber call use it directly rather than the stored running total.
                sum[inum] = 0;
                // Worked example with sizes あ=3, か=0, さ=2. Slot 1 is indexNumber(3,0,0): the
                // running total becomes 3, and because か is empty the slot is -1. Slot 2 is
                // indexNumber(0,-1,2): plus is -1, so the total stays 3, plus 0, giving 3. Because
                // さ has entries, さ starts at position 3.
                sum[inum + 1] = indexNumber(indexListA.size(),sum[inum],indexListK.size());
                sum[inum + 2] = indexNumber(indexListK.size(),sum[inum + 1],indexListS.size());
                sum[inum + 3] = indexNumber(indexListS.size(),sum[inum + 2],indexListT.size());
                sum[inum + 4] = indexNumber(indexListT.size(),sum[inum + 3],indexListN.size());
                sum[inum + 5] = indexNumber(indexListN.size(),sum[inum + 4],indexListH.size());
                sum[inum + 6] = indexNumber(indexListH.size(),sum[inum + 5],indexListM.size());
                sum[inum + 7] = indexNumber(indexListM.size(),sum[inum + 6],indexListY.size());
                sum[inum + 8] = indexNumber(indexListY.size(),sum[inum + 7],indexListR.size());
                sum[inum + 9] = indexNumber(indexListR.size(),sum[inum + 8],indexListW.size());
                break;
            case 2:
                sum[inum] = 0;
                // Each call pairs the previous bucket's size and start with the next bucket's
                // size. These calls must run in this order, because indexNumber carries the
                // running total between them in nextStart.
                sum[inum + 1] = indexNumber(indexList1.size(),sum[inum],indexListA.size());
                sum[inum + 2] = indexNumber(indexListA.size(),sum[inum + 1],indexListB.size());
                sum[inum + 3] = indexNumber(indexListB.size(),sum[inum + 2],indexListC.size());
                sum[inum + 4] = indexNumber(indexListC.size(),sum[inum + 3],indexListD.size());
                sum[inum + 5] = indexNumber(indexListD.size(),sum[inum + 4],indexListE.size());
                sum[inum + 6] = indexNumber(indexListE.size(),sum[inum + 5],indexListF.size());
                sum[inum + 7] = indexNumber(indexListF.size(),sum[inum + 6],indexListG.size());
                sum[inum + 8] = indexNumber(indexListG.size(),sum[inum + 7],indexListH.size());
                sum[inum + 9] = indexNumber(indexListH.size(),sum[inum + 8],indexListI.size());
                sum[inum + 10] = indexNumber(indexListI.size(),sum[inum + 9],indexListJ.size());
                sum[inum + 11] = indexNumber(indexListJ.size(),sum[inum + 10],indexListK.size());
                sum[inum + 12] = indexNumber(indexListK.size(),sum[inum + 11],indexListL.size());
                sum[inum + 13] = indexNumber(indexListL.size(),sum[inum + 12],indexListM.size());
                sum[inum + 14] = indexNumber(indexListM.size(),sum[inum + 13],indexListN.size());
                sum[inum + 15] = indexNumber(indexListN.size(),sum[inum + 14],indexListO.size());
                sum[inum + 16] = indexNumber(indexListO.size(),sum[inum + 15],indexListP.size());
                sum[inum + 17] = indexNumber(indexListP.size(),sum[inum + 16],indexListQ.size());
                sum[inum + 18] = indexNumber(indexListQ.size(),sum[inum + 17],indexListR.size());
                sum[inum + 19] = indexNumber(indexListR.size(),sum[inum + 18],indexListS.size());
                sum[inum + 20] = indexNumber(indexListS.size(),sum[inum + 19],indexListT.size());
                sum[inum + 21] = indexNumber(indexListT.size(),sum[inum + 20],indexListU.size());
                sum[inum + 22] = indexNumber(indexListU.size(),sum[inum + 21],indexListV.size());
                sum[inum + 23] = indexNumber(indexListV.size(),sum[inum + 22],indexListW.size());
                sum[inum + 24] = indexNumber(indexListW.size(),sum[inum + 23],indexListX.size());
                sum[inum + 25] = indexNumber(indexListX.size(),sum[inum + 24],indexListY.size());
                sum[inum + 26] = indexNumber(indexListY.size(),sum[inum + 25],indexListZ.size());
                break;
            default:
                break;
        }
        // In mode 2, slot 0 belongs to the "1" bucket, and slots 1 to 26 belong to A through Z.
        return sum;
    }

    /*計算  plus:リストひとつ前の値  next:リストサイズ  indexNumber:リクエストのリストサイズ*/
    private int nextStart;
    /**
     * nextStart is shared state between calls and is read only when plus is -1. The first call in
     * headIndexFound receives plus 0 from slot 0, so a total left over from an earlier run is
     * overwritten before it is ever read.
     */
    private int indexNumber(int indexNumber, int plus, int next){
        // indexNumber is the size of the preceding bucket and plus is that bucket's start, so the
        // sum is where the next bucket begins. An empty preceding bucket has plus -1; it starts
        // where the one before it ended, which the previous call kept.
        nextStart = (plus < 0 ? nextStart : plus) + indexNumber;
        //移動先のリストに何も存在しない場合は処理しない
        if(next > 0){
            // When the next bucket has entries, its start is returned. When it is empty, -1 is
            // returned instead, but nextStart has still advanced, so the following non-empty
            // bucket is still placed correctly.
            return nextStart;
        }else{
            return -1;
        }
    }

    /*リストのカテゴリー選別*/
    //日本語リスト
    private void japanListAdd(String chackhead, int listall, ArrayList<SearchExtraData.GomiData> list){
        // An entry whose head is not one of these ten kana matches no case. It is left out of the
        // joined list and the offsets. A null head would make this String switch throw
        // NullPointerException.
        switch (chackhead){
            case "あ":
                indexListA.add(list.get(listall));
                break;
            case "か":
                indexListK.add(list.get(listall));
                break;
            case "さ":
                indexListS.add(list.get(listall));
                break;
            case "た":
                indexListT.add(list.get(listall));
                break;
            case "な":
                indexListN.add(list.get(listall));
                break;
            case "は":
                indexListH.add(list.get(listall));
                break;
            case "ま":
                indexListM.add(list.get(listall));
                break;
            case "や":
                indexListY.add(list.get(listall));
                break;
            case "ら":
                indexListR.add(list.get(listall));
                break;
            case "わ":
                indexListW.add(list.get(listall));
                break;
        }
    }
    //アルファベットリスト
    private void englishListAdd(String chackhead, int listall, ArrayList<SearchExtraData.GomiData> list){
        // Only "1" and upper-case A to Z are kept. Entries with any other head are left out of the
        // joined list and are not counted in any offset.
        switch (chackhead){
            case "1":
                indexList1.add(list.get(listall));
                break;
            case "A":
                indexListA.add(list.get(listall));
                break;
            case "B":
                indexListB.add(list.get(listall));
                break;
            case "C":
                indexListC.add(list.get(listall));
                break;
            case "D":
                indexListD.add(list.get(listall));
                break;
            case "E":
                indexListE.add(list.get(listall));
                break;
            case "F":
                indexListF.add(list.get(listall));
                break;
            case "G":
                indexListG.add(list.get(listall));
                break;
            case "H":
                indexListH.add(list.get(listall));
                break;
            case "I":
                indexListI.add(list.get(listall));
                break;
            case "J":
                indexListJ.add(list.get(listall));
                break;
            case "K":
                indexListK.add(list.get(listall));
                break;
            case "L":
                indexListL.add(list.get(listall));
                break;
            case "M":
                indexListM.add(list.get(listall));
                break;
            case "N":
                indexListN.add(list.get(listall));
                break;
            case "O":
                indexListO.add(list.get(listall));
                break;
            case "P":
                indexListP.add(list.get(listall));
                break;
            case "Q":
                indexListQ.add(list.get(listall));
                break;
            case "R":
                indexListR.add(list.get(listall));
                break;
            case "S":
                indexListS.add(list.get(listall));
                break;
            case "T":
                indexListT.add(list.get(listall));
                break;
            case "U":
                indexListU.add(list.get(listall));
                break;
            case "V":
                indexListV.add(list.get(listall));
                break;
            case "W":
                indexListW.add(list.get(listall));
                break;
            case "X":
                indexListX.add(list.get(listall));
                break;
            case "Y":
                indexListY.add(list.get(listall));
                break;
            case "Z":
                indexListZ.add(list.get(listall));
                break;
        }
    }

}
