/*
 * Checks UtilsKt's runUi, which runs a block on the main looper and returns a Result whose success
 * or failure handlers fire once the block has run, and strToMap, which parses a JSON object into a
 * map.
 */
package com.sobot.chat.unity.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void uiBlocksHandTheirResultOrFailureOn() {
        List<Object> seen = new ArrayList<>();
        UtilsKt.runUi(() -> 42).onSuccess(v -> { seen.add(v); return Unit.INSTANCE; });
        IllegalStateException boom = new IllegalStateException("boom");
        Result<Object> failed = UtilsKt.runUi(() -> { throw boom; });
        // Nothing has run yet: both blocks wait on the paused main looper until idle().
        assertTrue(seen.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        // A handler added after the block ran still gets its failure.
        failed.onFailure(e -> { seen.add(e); return Unit.INSTANCE; });

        assertEquals(List.of(42, boom), seen);
        assertEquals(Collections.singletonMap("level", "12"), UtilsKt.strToMap("{\"level\":\"12\"}"));
        // Text that is not JSON gives an empty map instead of throwing.
        assertEquals(Collections.emptyMap(), UtilsKt.strToMap("not json"));
    }
}
