/*
 * Fixed map from the web address of a route image to the address of a matching video. The
 * constructor fills it with sixteen entries, and getVideoUrl reads it.
 */
package app.model;

import java.util.HashMap;

public class VideoLinkTable {
    /**
     * Public and mutable, so entries added or removed elsewhere change what getVideoUrl returns.
     */
    public HashMap videoUrls;

    public VideoLinkTable(){
        videoUrls = new HashMap();

        // Keys are compared as whole strings, so the caller must pass the same full address,
        // scheme and host included, that is stored here.
        videoUrls.put("http://hc.railportal.kr/ext/images/visual/handicapped/mvPath/S1/S1_2_208_12_3.png", "https://youtu.be/3465Bb31dSA");
        videoUrls.put("http://hc.railportal.kr/ext/images/visual/handicapped/mvPath/S1/S1_2_208_11_3.png", "https://youtu.be/u7TP7foVVVs");
        videoUrls.put("http://hc.railportal.kr/ext/images/visual/handicapped/mvPath/S1/S1_2_208_10_3.png", "https://youtu.be/GS6Eq91bFTA");
        videoUrls.put("http://hc.railportal.kr/ext/images/visual/handicapped/mvPath/S1/S1_2_208_9_3.png", "https://youtu.be/122csYmnCQs");
        videoUrls.put("http://hc.railportal.kr/ext/images/visual/handicapped/mvPath/S5/S5_6_614_1_3.png", "https://youtu.be/lUKDmaQ2gHA");
        videoUrls.put("http://hc.railportal.kr/ext/images/visual/handicapped/mvPath/S5/S5_7_734_6_3.png", "https://youtu.be/XQ6fenMjP9I");
        videoUrls.put("http://hc.railportal.kr/ext/images/visual/handicapped/mvPath/S5/S5_7_734_5_3.png", "https://youtu.be/z3hXcZW90OY");
        videoUrls.put("http://hc.railportal.kr/ext/images/visual/handicapped/mvPath/S5/S5_7_734_2_3.png", "https://youtu.be/AcEgmMAdDwg");
        videoUrls.put("http://hc.railportal.kr/ext/images/visual/handicapped/mvPath/S5/S5_7_734_1_3.png", "https://youtu.be/2vqntuJA-6U");
        videoUrls.put("http://hc.railportal.kr/ext/images/visual/handicapped/mvPath/S1/S1_3_329_3_3.png", "https://youtu.be/HJjXO2kLR3Q");
        // Some keys carry an extra "/hc" path segment before "/ext" and others do not; the same
        // image given in the other form finds no entry.
        videoUrls.put("http://hc.railportal.kr/hc/ext/images/visual/handicapped/mvPath/S1/S1_3_329_2_3.png", "https://youtu.be/aXrpnKL1vL8");
        videoUrls.put("http://hc.railportal.kr/hc/ext/images/visual/handicapped/mvPath/S1/S1_3_329_1_3.png", "https://youtu.be/LeAzvNBqrww");
        videoUrls.put("http://hc.railportal.kr/hc/ext/images/visual/handicapped/mvPath/S1/S1_3_350_4_3.png", "https://youtu.be/t-WztMQYfMI");
        videoUrls.put("http://hc.railportal.kr/ext/images/visual/handicapped/mvPath/S1/S1_3_350_3_3.png", "https://youtu.be/vF7sVARw_F0");
        videoUrls.put("http://hc.railportal.kr/hc/ext/images/visual/handicapped/mvPath/S1/S1_3_350_2_3.png", "https://youtu.be/i3ZzHHGk5Ow");
        videoUrls.put("http://hc.railportal.kr/hc/ext/images/visual/handicapped/mvPath/S1/S1_3_350_1_3.png", "https://youtu.be/eEU0n6BNv5c");
    }

    /**
     * Returns null for any address that is not stored, including null itself, since HashMap
     * accepts a null key.
     */
    public String getVideoUrl(String fullImgName){
        return (String) videoUrls.get(fullImgName);
    }
}
