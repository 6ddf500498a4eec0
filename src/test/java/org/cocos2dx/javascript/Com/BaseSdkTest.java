/*
 * Checks the exact scripts toJs builds. In "it's C:\games" the backslash is doubled and the quote
 * gains one backslash, and the two-string form quotes both strings.
 */
package org.cocos2dx.javascript.Com;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.cocos2dx.javascript.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseSdkTest {

    @Test
    public void toJsEscapesBackslashesThenQuotes() {
        BaseSdk sdk = new BaseSdk();
        sdk.toJs("cb", 7, "it's C:\\games");
        sdk.toJs("cb", 8, "{}", "O'Neil");
        assertEquals(Arrays.asList("cb(7,'it\\'s C:\\\\games')", "cb(8,'{}','O\\'Neil')"), TestSupport.scripts());
    }
}
