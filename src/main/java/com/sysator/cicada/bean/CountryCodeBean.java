/*
 * Models one country dialing entry as an area code, a country name and an index letter, and
 * bundles a fixed table of such entries as the JSON array text COUNTRY_CODE. The class never
 * parses that text itself; a caller has to read it into objects before listing or searching
 * countries. In the table the code sits under the key areaCode, while the field holding it here is
 * named code. Getters and setters read and write the three fields without checks, and toString
 * prints them on one line.
 */
package com.sysator.cicada.bean;

public class CountryCodeBean {
    /**
     * 国际区号
     */
    private String code;
    /**
     * 国家名称
     */
    private String name;
    /**
     * 国家名称首字母
     */
    private String letter;

    /**
     * A compile-time constant built only from literal pieces, so Java inlines its value into any
     * class that reads it, and those classes must be recompiled after an edit here. The line
     * breaks and indentation inside are JSON whitespace and do not change what a parser sees.
     * Every area code is a quoted digit string of one to four digits, and entries are not sorted
     * by letter, so an alphabetical list needs sorting after parsing. Codes can be prefixes of
     * others: a number starting with 1268 also starts with 1, so a prefix match picks the 1 entry
     * unless longer codes are tried first.
     */
    public static final String COUNTRY_CODE="[\n" +
            "\n" +
            "    {\n" +
            "        \"areaCode\":\"93\",\"name\":\"阿富汗\",\"letter\":\"A\"},{\n" +
            "        \"areaCode\":\"355\",\"name\":\"阿尔巴尼亚\",\"letter\":\"A\"},{\n" +
            "        \"areaCode\":\"213\",\"name\":\"阿尔及利亚\",\"letter\":\"A\"},{\n" +
            "        \"areaCode\":\"376\",\"name\":\"安道尔\",\"letter\":\"A\"},{\n" +
            "        \"areaCode\":\"244\",\"name\":\"安哥拉\",\"letter\":\"A\"},{\n" +
            "        \"areaCode\":\"1268\",\"name\":\"安提瓜和巴布达\",\"letter\":\"A\"},{\n" +
            "        \"areaCode\":\"54\",\"name\":\"阿根廷\",\"letter\":\"A\"},{\n" +
            "        \"areaCode\":\"374\",\"name\":\"亚美尼亚\",\"letter\":\"Y\"},{\n" +
            "        \"areaCode\":\"61\",\"name\":\"澳大利亚\",\"letter\":\"A\"},{\n" +
            "        \"areaCode\":\"43\",\"name\":\"奧地利\",\"letter\":\"A\"},{\n" +
            "        \"areaCode\":\"994\",\"name\":\"阿塞拜疆\",\"letter\":\"A\"},{\n" +
            "        \"areaCode\":\"1242\",\"name\":\"巴哈马\",\"letter\":\"B\"},{\n" +
            "        \"areaCode\":\"973\",\"name\":\"巴林\",\"letter\":\"B\"},{\n" +
            "        \"areaCode\":\"880\",\"name\":\"孟加拉\",\"letter\":\"M\"},{\n" +
            "        \"areaCode\":\"1246\",\"name\":\"巴巴多斯\",\"letter\":\"B\"},{\n" +
            "        \"areaCode\":\"375\",\"name\":\"白俄罗斯\",\"letter\":\"B\"},{\n" +
            "        \"areaCode\":\"32\",\"name\":\"比利时\",\"letter\":\"B\"},{\n" +
            "        \"areaCode\":\"501\",\"name\":\"伯利兹\",\"letter\":\"B\"},{\n" +
            "        \"areaCode\":\"229\",\"name\":\"贝宁\",\"letter\":\"B\"},{\n" +
            "        \"areaCode\":\"975\",\"name\":\"不丹\",\"letter\":\"B\"},{\n" +
            "        \"areaCode\":\"591\",\"name\":\"玻利维亚\",\"letter\":\"B\"},{\n" +
            "        \"areaCode\":\"387\",\"name\":\"波黑\",\"letter\":\"B\"},{\n" +
            "        \"areaCode\":\"267\",\"name\":\"博茨瓦纳\",\"letter\":\"B\"},{\n" +
            "        \"areaCode\":\"55\",\"name\":\"巴西\",\"letter\":\"B\"},{\n" +
            "        \"areaCode\":\"673\",\"name\":\"文莱\",\"letter\":\"W\"},{\n" +
            "        \"areaCode\":\"359\",\"name\":\"保加利亚\",\"letter\":\"B\"},{\n" +
            "        \"areaCode\":\"226\",\"name\":\"布基纳法索\",\"letter\":\"B\"},{\n" +
            "        \"areaCode\":\"257\",\"name\":\"布隆迪\",\"letter\":\"B\"},{\n" +
            "        \"areaCode\":\"855\",\"name\":\"東埔寨\",\"letter\":\"D\"},{\n" +
            "        \"areaCode\":\"237\",\"name\":\"賴隆\",\"letter\":\"L\"},{\n" +
            "        \"areaCode\":\"1\",\"name\":\"加拿大\",\"letter\":\"J\"},{\n" +
            "        \"areaCode\":\"238\",\"name\":\"佛得角\",\"letter\":\"F\"},{\n" +
            "        \"areaCode\":\"236\",\"name\":\"中非\",\"letter\":\"Z\"},{\n" +
            "        \"areaCode\":\"235\",\"name\":\"乍得\",\"letter\":\"Z\"},{\n" +
            "        \"areaCode\":\"56\",\"name\":\"智利\",\"letter\":\"Z\"},{\n" +
            "        \"areaCode\":\"86\",\"name\":\"中国\",\"letter\":\"Z\"},{\n" +
            "        \"areaCode\":\"57\",\"name\":\"哥伦比亚\",\"letter\":\"G\"},{\n" +
            "        \"areaCode\":\"269\",\"name\":\"科摩罗\",\"letter\":\"K\"},{\n" +
            "        \"areaCode\":\"242\",\"name\":\"刚果（布）\",\"letter\":\"G\"},{\n" +
            "        \"areaCode\":\"243\",\"name\":\"刚果（金）\",\"letter\":\"G\"},{\n" +
            "        \"areaCode\":\"682\",\"name\":\"库克群岛（新西兰）\",\"letter\":\"K\"},{\n" +
            "        \"areaCode\":\"506\",\"name\":\"哥斯达黎加\",\"letter\":\"G\"},{\n" +
            "        \"areaCode\":\"225\",\"name\":\"科特迪瓦\",\"letter\":\"T\"},{\n" +
            "        \"areaCode\":\"385\",\"name\":\"克罗地亚\",\"letter\":\"K\"},{\n" +
            "        \"areaCode\":\"53\",\"name\":\"古巴\",\"letter\":\"G\"},{\n" +
            "        \"areaCode\":\"357\",\"name\":\"塞浦路斯\",\"letter\":\"S\"},{\n" +
            "        \"areaCode\":\"420\",\"name\":\"捷克\",\"letter\":\"J\"},{\n" +
            "        \"areaCode\":\"45\",\"name\":\"丹麦\",\"letter\":\"D\"},{\n" +
            "        \"areaCode\":\"253\",\"name\":\"吉布提\",\"letter\":\"J\"},{\n" +
            "        \"areaCode\":\"1767\",\"name\":\"多米尼克\",\"letter\":\"D\"},{\n" +
            "        \"areaCode\":\"1809\",\"name\":\"多米尼加\",\"letter\":\"D\"},{\n" +
            "        \"areaCode\":\"593\",\"name\":\"厄瓜多尔\",\"letter\":\"E\"},{\n" +
            "        \"areaCode\":\"20\",\"name\":\"埃及\",\"letter\":\"A\"},{\n" +
            "        \"areaCode\":\"503\",\"name\":\"萨尔瓦多\",\"letter\":\"S\"},{\n" +
            "        \"areaCode\":\"240\",\"name\":\"赤道几内亚\",\"letter\":\"C\"},{\n" +
            "        \"areaCode\":\"291\",\"name\":\"厄立特里亚\",\"letter\":\"E\"},{\n" +
            "        \"areaCode\":\"372\",\"name\":\"爱沙尼亚\",\"letter\":\"A\"},{\n" +
            "        \"areaCode\":\"251\",\"name\":\"埃塞俄比亚\",\"letter\":\"A\"},{\n" +
            "        \"areaCode\":\"679\",\"name\":\"斐济\",\"letter\":\"F\"},{\n" +
            "        \"areaCode\":\"358\",\"name\":\"芬兰\",\"letter\":\"F\"},{\n" +
            "        \"areaCode\":\"33\",\"name\":\"法国\",\"letter\":\"F\"},{\n" +
            "        \"areaCode\":\"241\",\"name\":\"加蓬\",\"letter\":\"J\"},{\n" +
            "        \"areaCode\":\"220\",\"name\":\"冈比亚\",\"letter\":\"G\"},{\n" +
            "        \"areaCode\":\"995\",\"name\":\"格鲁吉亚\",\"letter\":\"G\"},{\n" +
            "        \"areaCode\":\"49\",\"name\":\"德国\",\"letter\":\"D\"},{\n" +
            "        \"areaCode\":\"233\",\"name\":\"加纳\",\"letter\":\"J\"},{\n" +
            "        \"areaCode\":\"30\",\"name\":\"希腊\",\"letter\":\"X\"},{\n" +
            "        \"areaCode\":\"1473\",\"name\":\"格林纳达\",\"letter\":\"G\"},{\n" +
            "        \"areaCode\":\"502\",\"name\":\"危地马拉\",\"letter\":\"W\"},{\n" +
            "        \"areaCode\":\"224\",\"name\":\"几内亚\",\"letter\":\"J\"},{\n" +
            "        \"areaCode\":\"245\",\"name\":\"几内亚比绍\",\"letter\":\"J\"},{\n" +
            "        \"areaCode\":\"592\",\"name\":\"圭亚那\",\"letter\":\"G\"},{\n" +
            "        \"areaCode\":\"509\",\"name\":\"海地\",\"letter\":\"H\"},{\n" +
            "        \"areaCode\":\"504\",\"name\":\"洪都拉斯\",\"letter\":\"X\"},{\n" +
            "        \"areaCode\":\"36\",\"name\":\"匈牙利\",\"letter\":\"X\"},{\n" +
            "        \"areaCode\":\"354\",\"name\":\"冰岛\",\"letter\":\"B\"},{\n" +
            "        \"areaCode\":\"91\",\"name\":\"印度\",\"letter\":\"Y\"},{\n" +
            "        \"areaCode\":\"62\",\"name\":\"印尼\",\"letter\":\"Y\"},{\n" +
            "        \"areaCode\":\"98\",\"name\":\"伊朗\",\"letter\":\"Y\"},{\n" +
            "        \"areaCode\":\"964\",\"name\":\"伊拉克\",\"letter\":\"Y\"},{\n" +
            "        \"areaCode\":\"353\",\"name\":\"爱尔兰\",\"letter\":\"A\"},{\n" +
            "        \"areaCode\":\"972\",\"name\":\"以色列\",\"letter\":\"Y\"},{\n" +
            "        \"areaCode\":\"39\",\"name\":\"意大利\",\"letter\":\"Y\"}\n" +
            "\n" +
            "]";


    /**
     * Returns the stored letter string, or null on a bean whose letter was never set, for example
     * one built with the implicit no-argument constructor.
     */
    public String getLetter() {
        return letter;
    }

    /**
     * Accepts any string, including empty or multi-character ones; grouping by letter works only
     * if the caller passes a single upper-case letter, as the table does.
     */
    public void setLetter(String letter) {
        this.letter = letter;
    }

    /**
     * The code comes back as text, so comparisons are by characters: "1268" sorts before "355" as
     * strings, though as numbers it is larger.
     */
    public String getCode() {
        return code;
    }

    /**
     * No digit or length check is made; any string, even null, is stored.
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns the name exactly as stored, with no trimming or locale handling.
     */
    public String getName() {
        return name;
    }

    /**
     * Stored as given; the table supplies Chinese country names, but any string is accepted.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Labels the code field as areaCode, the same key the table uses, so a logged bean reads like
     * a table entry; code and name are wrapped in single quotes, so an unset code prints as
     * areaCode='null'.
     */
    @Override
    public String toString() {
        return "CountryCodeBean {" +
                "areaCode='" + code + '\'' +
                ", name='" + name + '\'' +
                ", letter=" + letter +
                '\'' + '}';
    }

}
