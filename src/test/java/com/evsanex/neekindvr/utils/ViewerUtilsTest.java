/*
 * Checks that ViewerUtils creates its video folder under EvsanexDVR on external storage and
 * deletes a non-empty tree, and that DHCP integers are turned into dotted addresses low byte
 * first.
 */
package com.evsanex.neekindvr.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ViewerUtilsTest {

    /** The storage folders are made under EvsanexDVR, and a folder tree is deleted whole. */
    @Test
    public void foldersMadeAndDeleted() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "EvsanexDVR");
        File video = ViewerUtils.getAppDirVID();
        assertTrue(video.isDirectory());
        assertEquals(root, ViewerUtils.getAppDirDVR());
        assertTrue(video.getAbsolutePath().startsWith(root.getAbsolutePath()));
        new File(video, "a.mp4").createNewFile();
        ViewerUtils.delDirFile(root);
        assertFalse(root.exists());
    }

    /** The DHCP integers are read low byte first. */
    @Test
    public void addressLowByteFirst() {
        // The bytes taken low to high are C0=192, A8=168, 00=0 and 01=1, giving 192.168.0.1.
        assertEquals("192.168.0.1", ViewerUtils.intToIp(0x0100A8C0));
        assertEquals("192.168.0.1", NetworkUtil.long2ip(0x0100A8C0L));
    }
}
