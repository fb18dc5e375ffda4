package mcumgr.upload;

import com.google.android.material.animation.AnimationUtils;

import mcumgr.MultiCallback;

import io.runtime.mcumgr.ble.McuMgrBleTransport;

import io.runtime.mcumgr.util.CBOR;

import io.runtime.mcumgr.McuMgrCallback;
import io.runtime.mcumgr.McuMgrErrorCode;

import io.runtime.mcumgr.McuManager;
import io.runtime.mcumgr.McuMgrTransport;

import io.runtime.mcumgr.exception.McuMgrException;
import io.runtime.mcumgr.exception.McuMgrErrorException;

import io.runtime.mcumgr.response.img.McuMgrImageUploadResponse;

import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import org.slf4j.Logger;

import android.os.ConditionVariable;
import android.view.View;

import io.runtime.mcumgr.response.McuMgrResponse;

import mcumgr.ResultCondition;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

/**
 * Class which stores data about a data send task.
 */
public final class ImageUploadTask {
    // The upload manager, or a two-element int array when built for a view.
    public final Object owner;
    // The upload listener, or the view that is translated.
    public final Object target;
    // The image data to be send, split it into chunks with this.offset.
    public Object data;
    // Total length of the data array, or -1 if there is no data.
    public int totalLength;
    // Offset of the next chunk to be send; set from the device's response after each chunk.
    public int offset;

    public ImageUploadTask(final ImageUploadManager manager, final byte[] data, final mcuboot.UploadTaskCallback listener) {
        this.owner = manager;
        this.data = data;
        this.totalLength = data == null ? -1 : data.length;
        this.offset = 0;
        this.target = listener;
    }

    /**
     * In this form data stays null and totalLength and offset stay 0. totalLength must be set to
     * the start translation before insets animate, or the view never moves.
     */
    public ImageUploadTask(final View view) {
        owner = new int[2];
        target = view;
    }

    /**
     * target is cast to View, so this works only for tasks built with the view constructor.
     */
    public void onInsetsProgress(final WindowInsets insets, final List list) {
        // Follow the first running animation whose type mask has bit 8 set.
        for (WindowInsetsAnimation animation : (List<WindowInsetsAnimation>) list) {
            if ((animation.getTypeMask() & 8) != 0) {
                float translation = AnimationUtils.lerp(totalLength, 0, animation.getInterpolatedFraction());
                ((View) target).setTranslationY(translation);
                break;
            }
        }
    }

    /**
     * Transport failures and error return codes are thrown as McuMgrException, which callers
     * must catch.
     */
    public void sendChunk() throws McuMgrException {
        int offset = this.offset;
        byte[] data = (byte[]) this.data;
        if (data == null) {
            throw new NullPointerException("Upload data cannot be null!");
        }
        McuManager manager = (ImageUploadManager) owner;
        McuMgrTransport transport = manager.getTransporter();
        Logger log = ImageUploadManager.log;
        int overhead;
        try {
            if (false) {
                throw (IOException) null;
            }
            // The data header is sized by the whole image length, which is never less than the
            // chunk length, so the estimate does not come out too small.
            int dataOverhead = CBOR.uintLength(data.length) + 6;
            overhead = CBOR.uintLength(offset) + 4 + dataOverhead;
            // The first chunk also carries the total length and the hash.
            if (offset == 0) {
                overhead += 47;
            }
            overhead += 8;
        } catch (IOException e) {
            log.error("Error while calculating packet overhead", e);
            overhead = -1;
        }
        // With mtu 252, overhead 70 and 1000 bytes left, the chunk is 182 bytes. Near the end, the
        // remaining bytes set the limit.
        int length = Math.min(manager.getMtu() - overhead, data.length - offset);
        // This goes negative when the MTU is smaller than the overhead, or when offset has passed
        // the end of the data.
        if (length < 0) {
            throw new NegativeArraySizeException("Data length is negative (" + length + " bytes) (MTU = " + manager.getMtu()
                    + ", CBOR overhead = " + overhead + ", data length = " + data.length + ", offset = " + offset + ")");
        }
        byte[] chunk = new byte[length];
        System.arraycopy(data, offset, chunk, 0, length);
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("data", chunk);
        payload.put("off", offset);
        if (offset == 0) {
            payload.put("len", data.length);
            try {
                // If SHA-256 is unavailable, the first packet is sent without "sha", and the
                // failure is only logged.
                payload.put("sha", MessageDigest.getInstance("SHA-256").digest(data));
            } catch (NoSuchAlgorithmException e) {
                log.error("SHA-256 not found", e);
            }
        }
        // Times are in milliseconds.
        long timeout = offset == 0 ? 40000L : 2500L;
        byte[] packet = McuManager.buildPacket(manager.getScheme(), 2, 0, manager.getGroupId(), 0, 1, payload);
        McuMgrBleTransport bleTransport = (McuMgrBleTransport) transport;
        ResultCondition result = new ResultCondition();
        result.lock = new ConditionVariable(false);
        bleTransport.send(packet, timeout, McuMgrImageUploadResponse.class, (McuMgrCallback) new MultiCallback(result, 1));
        ((ConditionVariable) result.lock).block();
        McuMgrException error = (McuMgrException) result.error;
        McuMgrResponse reply = (McuMgrResponse) result.response;
        // A transport error is reported before any reply is looked at.
        if (error != null) {
            throw error;
        }
        if (reply == null) {
            throw new IllegalStateException("Condition result must not be null.");
        }
        McuMgrImageUploadResponse uploadResponse = (McuMgrImageUploadResponse) reply;
        if (uploadResponse.rc != 0) {
            throw new McuMgrErrorException(McuMgrErrorCode.valueOf(uploadResponse.rc));
        }
        // The next offset comes from the device, not from offset plus length, so the device
        // decides what is sent next.
        this.offset = uploadResponse.off;
    }
}
