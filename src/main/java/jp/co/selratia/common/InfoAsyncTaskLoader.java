/*
 * Downloads the page at mUrl on a background thread and pulls text out of it with a relaxed
 * XmlPullParser, so loosely formed HTML can be read. Text is gathered only from div elements with
 * class mol_textblock whose very next event is a p start tag. The result is the list of gathered
 * strings, possibly empty, or null when no URL was given or a network or parse error occurs.
 * onStartLoading forces a fresh load on each start.
 */
package jp.co.selratia.common;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class InfoAsyncTaskLoader extends AsyncTaskLoader<ArrayList<String>> {

    /**
     * Null makes loadInBackground return null without any network access.
     */
    private String mUrl = null;
    // コンストラクタ
    InfoAsyncTaskLoader(Context context, String url){

        super(context);
        mUrl = url;
    }

    @Override
    public ArrayList<String> loadInBackground() {

        if (mUrl == null) {
            return null;
        }

        // 戻り値(テキスト一覧)
        final ArrayList<String> text = new ArrayList<String>();
        text.clear();

        XmlPullParserFactory factory = null;
        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setValidating(false);
            // Relaxed mode lets the parser get through HTML that is not well-formed XML, such as
            // unclosed tags.
            factory.setFeature(Xml.FEATURE_RELAXED, true);
            factory.setNamespaceAware(true);

            // パーサーの生成
            XmlPullParser myParser = factory.newPullParser();
            URL input = null;
            InputStream stream = null;

            try {
                input = new URL(mUrl);
                // Blocking network read; it runs on the loader's background thread.
                stream = input.openConnection().getInputStream();
                // Always decoded as UTF-8, whatever the server declares.
                myParser.setInput(stream, "UTF-8");

                String name = "";
                int eventType = myParser.getEventType();
                // True while text inside a matching block is being collected.
                boolean flg = false;

                while (eventType != XmlPullParser.END_DOCUMENT) {

                    // 開始タグを発見した場合
                    if (eventType == XmlPullParser.START_TAG) {
                        // タグの名前を取得
                        name = myParser.getName();

                        if (name != null) {
                            if (name.equals("div")) {

                                String className = myParser.getAttributeValue(null, "class");

                                if (className != null) {
                                    if (className.equals("mol_textblock")) {
                                        // Looks exactly one event ahead: if whitespace text comes
                                        // between the div and the p, getName is null and the block
                                        // is skipped.
                                        eventType = myParser.next();
                                        name = myParser.getName();
                                        if (name != null) {
                                            if (name.equals("p")) {
                                                flg = true;
                                            }
                                        }

                                        // Collects every text event after the <p> until an element
                                        // whose class attribute is something other than
                                        // "mol_textblock", or the end of the page.
                                        while (flg && eventType != XmlPullParser.END_DOCUMENT) {

                                            eventType = myParser.next();

                                            // Events with null text add nothing; text events,
                                            // including whitespace between tags, are added as they
                                            // are.
                                            if (myParser.getText() != null) {
                                                text.add(myParser.getText());
                                            }
                                            if (myParser.getAttributeValue(null, "class") != null) {
                                                if (!myParser.getAttributeValue(null, "class").equals("mol_textblock")) {
                                                    // The first start tag carrying a different class
                                                    // ends the block; tags with no class do not.
                                                    flg = false;
                                                }
                                            }
                                        }
                                        Log.d("eventType", "eventType:" + eventType);
                                    }
                                }
                            }
                        }
                    }
                    eventType = myParser.next();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Any failure returns null, dropping text already gathered.
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    if (stream != null) {
                        // Closed here whether parsing ended normally or by an exception.
                        stream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        }

        // Empty when the page had no matching block.
        return text;
    }

    @Override
    public void deliverResult(ArrayList<String> data) {
        // 取得した結果を返す
        super.deliverResult(data);
    }

    @Override
    public void onStartLoading() {

        // No cached result is kept, so each start downloads and parses the page again.
        forceLoad();
    }
}
