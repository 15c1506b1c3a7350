/*
 * Hand-builds a small uncompressed Flash movie byte by byte and checks the header fields and the
 * font entry that the SWF viewer lists in its tree table.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import static com.xk72.charles.gui.transaction.ViewerTestSupport.findOne;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.onEdt;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.transaction;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SWFBodyViewerTest {

    /**
     * A movie of 550 x 400 pixels at 24 frames a second, one frame: a DefineFont of two glyphs,
     * then the end tag.
     */
    private static byte[] movie() throws Exception {
        ByteArrayOutputStream swf = new ByteArrayOutputStream();
        // Signature, version 10, then the total length 31 as a little-endian 32-bit integer: 8
        // header bytes, 9 bytes of frame rectangle, 4 of rate and count, 8 of DefineFont tag and 2
        // of end tag.
        swf.write(new byte[]{'F', 'W', 'S', 10, 31, 0, 0, 0});
        // frame size: 5 bits of field size (15), then 0, 11000, 0, 8000 twips in 15 bits each
        String bits = String.format("%5s%15s%15s%15s%15s0000000", "1111", "0", Integer.toBinaryString(11000), "0", Integer.toBinaryString(8000)).replace(' ', '0');
        // Packs the bit string eight characters at a time, most significant bit first.
        for (int i = 0; i < bits.length(); i += 8)
            swf.write(Integer.parseInt(bits.substring(i, i + 8), 2));
        // Frame rate as 8.8 fixed point, fraction byte 0 then integer byte 24, giving 24.0; then
        // the frame count 1 as a little-endian 16-bit value.
        swf.write(new byte[]{0, 24, 1, 0});
        // Short tag header 10 << 6 | 6 = 646, meaning code 10 with length 6, written
        // little-endian: low byte 0x86, then high byte 646 >> 8 = 2, which equals 10 >> 2; six
        // body bytes follow.
        swf.write(new byte[]{(byte) (10 << 6 | 6), 10 >> 2, 1, 0, 4, 0, 9, 0});
        // End tag: code 0, length 0.
        swf.write(new byte[]{0, 0});
        return swf.toByteArray();
    }

    @Test
    void movieHeaderAndFonts() throws Exception {
        onEdt(() -> {
            SWFBodyViewer viewer = new SWFBodyViewer();
            viewer.view(transaction("GET", "http://example.com/movie.swf", "", null, "Content-Type: application/x-shockwave-flash", movie()), TransactionViewer.RESPONSE);
            JTreeTable table = findOne(viewer.getComponent(), JTreeTable.class);
            // The last row is the fonts entry; expanding it adds its child rows.
            table.getTree().expandRow(table.getRowCount() - 1);
            List<String> rows = new ArrayList<String>();
            for (int row = 0; row < table.getRowCount(); row++)
                rows.add(table.getValueAt(row, 0) + "=" + table.getValueAt(row, 1));
            assertEquals(List.of("Version=10", "Compressed=false", "Length=31 bytes", "Width=550", "Height=400", "Frame Rate=24.0", "Frames=1"), rows.subList(0, 7));
            // Row 7 is the fonts entry and row 9 its character count.
            assertTrue(rows.get(7).startsWith("Fonts=") && rows.get(9).equals("Char Count=2"), rows.toString());
        });
    }
}
