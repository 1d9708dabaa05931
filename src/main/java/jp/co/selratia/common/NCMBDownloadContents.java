/*
 * Single shared object that fetches a PNG from the NIFCLOUD mobile backend file store in the
 * background and passes its bytes, or null, to one registered listener. setListener must be called
 * before loadImageFileData, since both the fetch callback and the error path call the listener
 * directly.
 */
package jp.co.selratia.common;

import android.util.Log;

import com.nifcloud.mbaas.core.FetchFileCallback;
import com.nifcloud.mbaas.core.NCMBException;
import com.nifcloud.mbaas.core.NCMBFile;

public class NCMBDownloadContents {

    private byte[] downloadData = null;
    private NCMBDownLoadListener downLoadListener = null;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static NCMBDownloadContents instance = null;

    private NCMBDownloadContents() {
    }

    public static NCMBDownloadContents getInstance(){
        if(instance == null){
            instance = new NCMBDownloadContents();
        }
        return instance;
    }

    public void setListener(NCMBDownLoadListener l){
        // Only one listener is held; setting another replaces the first.
        this.downLoadListener = l;
    }

    /**
     * Fetches "<filename>.png" and reports it to the listener, or null on any failure.
     * A failed fetch reports null, never the file of an earlier or overlapping fetch.
     */
    public void loadImageFileData(final String filename) {
            final String _filename = filename + ".png";
            // Cleared first so the exception path below reports null.
            downloadData = null;
            Log.d("NCMBDownloadContents" , "loadImageFileData:" + _filename );
            try {
                NCMBFile file = new NCMBFile(_filename);
                // Returns at once; done runs when the fetch finishes.
                file.fetchInBackground(new FetchFileCallback() {
                    @Override
                    public void done(byte[] byteData, NCMBException e) {
                        if (e == null) {
                            downloadData = byteData;

                        } else {
                            downloadData = null;
                            e.printStackTrace();
                        }
                        downLoadListener.onDownLoadData(downloadData);
                    }
                });
            }catch (NCMBException e){
                e.printStackTrace();
                //download data是空
                downLoadListener.onDownLoadData(downloadData);
            }


    }

    public interface NCMBDownLoadListener{
        void onDownLoadData(byte[] downloadData);
    }

}
