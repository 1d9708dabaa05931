/*
 * Handles push messages from NifCloud received through Firebase messaging. A message whose data
 * has the dialog key is turned into a bundle and shown by the library's dialog handler with a
 * shared configuration. Every other message goes to the parent class, which deals with plain and
 * rich push notifications.
 */
package jp.co.selratia.kawasakigarbageapp;

import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.nifcloud.mbaas.core.NCMBDialogPushConfiguration;
import com.nifcloud.mbaas.core.NCMBFirebaseMessagingService;
import com.nifcloud.mbaas.core.NCMBPush;

public class MyCustomService extends NCMBFirebaseMessagingService {
        /**
         * Static, so one configuration object serves every message this service receives.
         */
        static NCMBDialogPushConfiguration dialogPushConfiguration = new NCMBDialogPushConfiguration();

        /**
         * NifCloud のプッシュ受信処理をオーバーライドしているメソッド
         */
        @Override
        public void onMessageReceived(RemoteMessage message) {
            Log.d("Cycle","MyCustomService/onMessageReceived");
            // The branch depends only on whether the data map has this key; the value itself is
            // not read here.
            if (message.getData().containsKey("com.nifcloud.mbaas.Dialog")) {
                //通知を取り出し、ダイアログの設定内容と合わせてNCMBPush.dialogPushHandlerへ渡す
                //NCMBPush.dialogPushHandlerは受け取った内容を独自設定の内容に従ってダイアログ表示します。
                Log.d("Cycle","通知:ダイアログ表示");
               // The display type is set again on every dialog message, just before the
               // configuration is handed to the handler.
               dialogPushConfiguration.setDisplayType(1);
                
                // The message data is turned into a Bundle, the form the dialog handler takes, and
                // the handler shows the dialog itself.
                NCMBPush.dialogPushHandler(this ,getBundleFromRemoteMessage(message), dialogPushConfiguration);
            } else {
                Log.d("Cycle","通知:プッシュ通知,リッチプッシュ通知");
                //ダイアログ以外の場合はsuper.onMessageReceivedを呼ぶことで
                //スーパークラスの処理が実行されるようにします。
                super.onMessageReceived(message);
            }
        }

}
