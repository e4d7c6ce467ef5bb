/*
 * Gathers device info, gzips it, Base64-encodes it and hands the text to AdManager.mainHandler as
 * message 110, which posts it to the config's action URL. It needs AdManager.mContext and
 * mainHandler set before run.
 */
package com.meltavex.sdk.adutils;

import android.os.Message;

import com.meltavex.sdk.download.GzipUtils;
import com.meltavex.sdk.meta.InfoItem;
import com.meltavex.sdk.systeminfo.SystemInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * 
 * 收集信息，压缩，编码，发送至服务器
 * 
 */
final class ReportPayloadBuilder implements Runnable {
    public ReportPayloadBuilder() {
    }

    @Override
    public final void run() {
        // 收集信息
        StringBuilder builder = new StringBuilder();
        List<InfoItem> infos = SystemInfo.collectInfo(AdManager.mContext);
        String infoString = "";
        for (int i = 0; i < infos.size(); i++) {
            InfoItem info = infos.get(i);
            String key = info.getKey();
            String value = info.getValue();
            // Builds "key;value|key;value|"; the trailing '|' is cut below, which needs at least
            // one item, since an empty list makes substring(0, -1) throw.
            infoString = builder.append(key).append(";").append(value)
                    .append("|").toString();
        }
        infoString = infoString.substring(0, infoString.length() - 1);
        // gzip压缩
        String compressed = infoString;
        if (infoString != null && infoString.length() != 0) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                GZIPOutputStream gos = new GZIPOutputStream(bos);
                gos.write(infoString.getBytes());
                gos.close();
                // ISO-8859-1 turns each gzip byte into exactly one char.
                compressed = bos.toString("ISO-8859-1");
            } catch (IOException e) {
                e.printStackTrace();
                compressed = null;
            }
        }
        // After an IOException compressed is null, and encodeBase64 throws NullPointerException.
        // base64编码
        String encoded = Base64Codec.encodeBase64(compressed);
        byte[] decoded = Base64Codec.decodeBase64(encoded);
        String decodedString = new String(decoded);
        String decodedInfoString = "";
        try {
            decodedInfoString = GzipUtils.decompress(decodedString);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 发送至服务器
        Message message = AdManager.mainHandler.obtainMessage(
                110, encoded);
        AdManager.mainHandler.sendMessage(message);
    }
}
