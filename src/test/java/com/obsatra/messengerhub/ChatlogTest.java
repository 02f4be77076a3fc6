package com.obsatra.messengerhub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableString;

import com.obsatra.messengerhub.ChatlogExtracter.ChatlogSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatlogTest {

    @Test
    public void viberAndWeChatNotificationsLandInTheChatLog() {
        ViberExtractor.saveViberData(Hub.notification("com.viber.voip", "Ann", "hi from viber", 0), Hub.context(), "Viber");
        WeChatExtractor.saveWeChatData(Hub.notification("com.tencent.mm", "Bob", new SpannableString("hi from wechat"), 0), Hub.context(), "WeChat");

        assertArrayEquals(new String[]{"hi from viber"}, Hub.stored("Ann", "Viber"));
        assertArrayEquals(new String[]{"hi from wechat"}, Hub.stored("Bob", "WeChat"));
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

        assertArrayEquals(new String[]{"one", "two", "one"}, Hub.stored("Ann", "Whatsapp"));
        assertArrayEquals(new String[]{"other app"}, Hub.stored("Ann", "Telegram"));
        assertNull(Hub.stored("Cid", "Whatsapp"));
    }
}
