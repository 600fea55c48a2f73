/*
 * Robolectric tests for AdjustToLuaUtil. trackEvent must turn its JSON text into callback
 * parameters, getAdid must pass the Adjust id through, and getGoogleAdId must hand the advertising
 * id to a Lua function and then release it. Results are read from the Adjust, googleAdId and
 * Cocos2dxLuaJavaBridge log tags.
 */
package org.cocos2dx.lua.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adjust.sdk.Adjust;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdjustToLuaUtilTest {

    @Test
    public void trackEventSendsTheJsonEntriesAsCallbackParameters() {
        AdjustToLuaUtil.trackEvent("abc", "{\"level\":3,\"name\":\"x\"}");
        // An empty string is not a JSON object, so this event goes out with no callback parameters
        // at all.
        AdjustToLuaUtil.trackEvent("abc", "");

        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("Adjust");
        assertEquals(2, sent.size());
        // The parameters pass through a HashMap whose order is not fixed, so each entry is checked
        // by presence rather than by position.
        assertTrue(sent.get(0).msg, sent.get(0).msg.startsWith("trackEvent abc callbackParameters={"));
        assertTrue(sent.get(0).msg.contains("level=3"));
        assertTrue(sent.get(0).msg.contains("name=x"));
        assertTrue(sent.get(1).msg, sent.get(1).msg.startsWith("trackEvent abc callbackParameters={} "));
    }

    @Test
    public void getAdidReturnsTheAdjustId() {
        assertEquals(Adjust.getAdid(), AdjustToLuaUtil.getAdid());
    }

    @Test
    public void googleAdIdGoesToTheLuaFunctionWhichIsThenFreed() {
        AdjustToLuaUtil.getGoogleAdId(4);
        // The advertising id arrives later on the main looper, so the looper must run before the
        // Lua call is logged.
        shadowOf(Looper.getMainLooper()).idle();

        // The id differs from run to run, so it is read back from its own log entry before the Lua
        // call is compared.
        String googleAdId = ShadowLog.getLogsForTag("googleAdId").get(0).msg;
        List<ShadowLog.LogItem> lua = ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge");
        // Lua function 4 is called once with the id and only then released; a call after the
        // release would reach a freed function.
        assertEquals("callLuaFunctionWithString 4 " + googleAdId, lua.get(0).msg);
        assertEquals("releaseLuaFunction 4", lua.get(1).msg);
    }
}
