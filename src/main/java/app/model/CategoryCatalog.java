/*
 * Fixed two-level table of report categories. codeMap turns a position from 0 to 6 into a category
 * code. categoryMap turns that code, as a string, into its subcategories by position, each a pair
 * of a three-digit subcode and a label. Both maps are filled once in the constructor from
 * anonymous HashMap subclasses with instance initializers.
 */
package app.model;

import java.util.HashMap;

public class CategoryCatalog {
    /**
     * Raw map with Integer keys and Integer values, while categoryMap is keyed by String, so a
     * caller must convert: position 3 gives 600, which becomes the key "600".
     */
    public final HashMap codeMap;
    public final HashMap<String, HashMap<Integer, String[]>> categoryMap;

    public CategoryCatalog() {

        // Positions do not follow code order: 0 maps to 200 and 5 maps to 100.
        codeMap = new HashMap() {
            {
                put(0, 200);
                put(1, 400);
                put(2, 500);
                put(3, 600);
                put(4, 300);
                put(5, 100);
                put(6, 110);
            }
        };

        // Worked lookup: categoryMap.get("600").get(1) gives {"020", "오물"}. Index 0 of each array
        // is the subcode and index 1 the label. Subcodes restart at "010" in every category, so a
        // subcode alone does not identify an entry.
        categoryMap = new HashMap() {
            {
                put("100", new HashMap() {
                    {
                        put(0, new String[]{"030", "폭행"});
                        put(1, new String[]{"040", "응급환자"});
                        put(2, new String[]{"020", "불법촬영"});
                        put(3, new String[]{"010", "성추행"});
                    }
                });
                put("110", new HashMap() {
                    {
                        put(0, new String[]{"010", "피해자"});
                        put(1, new String[]{"020", "목격자"});
                    }
                });
                put("200", new HashMap() {
                    {
                        put(0, new String[]{"010", "덥다"});
                        put(1, new String[]{"020", "춥다"});
                    }
                });
                put("300", new HashMap() {
                    {
                        put(0, new String[]{"010", "이동상인"});
                        put(1, new String[]{"020", "취객"});
                        put(2, new String[]{"030", "구걸"});
                        put(3, new String[]{"040", "소란"});
                        put(4, new String[]{"050", "노숙"});
                        put(5, new String[]{"060", "전도(연설)"});
                        put(6, new String[]{"070", "마스크 미착용"});
                    }
                });
                put("400", new HashMap() {
                    {
                        put(0, new String[]{"010", "방송안나옴"});
                        put(1, new String[]{"020", "방송큼"});
                        put(2, new String[]{"030", "방송작음"});
                        put(3, new String[]{"040", "임산부배려석 비워 두기 방송 요청"});
                        put(4, new String[]{"050", "코로나19 안내방송 요청"});
                    }
                });
                put("500", new HashMap() {
                    {
                        put(0, new String[]{"010", "객실행선안내기 고장"});
                        put(1, new String[]{"020", "냉난방장치 누수"});
                        put(2, new String[]{"030", "조명 고장"});
                        put(3, new String[]{"040", "통로문, 손잡이 고장"});
                        put(4, new String[]{"050", "안내표지(노선도) 보수"});
                    }
                });
                put("600", new HashMap() {
                    {
                        put(0, new String[]{"010", "토사물"});
                        put(1, new String[]{"020", "오물"});
                        put(2, new String[]{"030", "객실환기 요청"});
                    }
                });
            }
        };
    }

    /**
     * Returns the map itself, not a copy, so a caller's changes are seen by every later reader of
     * this catalog.
     */
    public HashMap<String, HashMap<Integer, String[]>> getCategoryMap(){
        return categoryMap;
    }
}
