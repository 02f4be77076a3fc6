package com.obsatra.messengerhub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableString;

import com.obsatra.messengerhub.ChatlogExtracter.ChatlogSaver;
import com.obsatra.messengerhub.database.MessageThread;
import com.obsatra.messengerhub.database.MessagesDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatlogTest {

    private static String[] stored(String sender, String app) {
        ServiceProvider provider = new ServiceProvider(Hub.context());
        provider.sqLiteDatabase = new MessagesDatabaseHelper(Hub.context()).getReadableDatabase();
        MessageThread thread = provider.getMessageThread(sender, app);
        provider.sqLiteDatabase.close();
        return thread == null ? null : ChatlogSaver.splitMessages(thread.getMessages());
    }

    @Test
    public void viberAndWeChatNotificationsLandInTheChatLog() {
        ViberExtractor.saveViberData(Hub.notification("com.viber.voip", "Ann", "hi from viber", 0), Hub.context(), "Viber");
        WeChatExtractor.saveWeChatData(Hub.notification("com.tencent.mm", "Bob", new SpannableString("hi from wechat"), 0), Hub.context(), "WeChat");

        assertArrayEquals(new String[]{"hi from viber"}, stored("Ann", "Viber"));
        assertArrayEquals(new String[]{"hi from wechat"}, stored("Bob", "WeChat"));
    }

    @Test
    public void savingAppendsPerSenderAndAppAndSkipsNullsAndRepeats() {
        ChatlogSaver.saveMessage("Ann", "one", "Whatsapp", Hub.context());
        ChatlogSaver.saveMessage("Ann", "one", "Whatsapp", Hub.context());
        ChatlogSaver.saveMessage("Ann", "two", "Whatsapp", Hub.context());
        ChatlogSaver.saveMessage("Ann", "one", "Whatsapp", Hub.context());
        ChatlogSaver.saveMessage("Ann", "other app", "Telegram", Hub.context());
        ChatlogSaver.saveMessage(null, "nobody", "Whatsapp", Hub.context());
        ChatlogSaver.saveMessage("Cid", null, "Whatsapp", Hub.context());

        assertArrayEquals(new String[]{"one", "two", "one"}, stored("Ann", "Whatsapp"));
        assertArrayEquals(new String[]{"other app"}, stored("Ann", "Telegram"));
        assertNull(stored("Cid", "Whatsapp"));
    }
}
