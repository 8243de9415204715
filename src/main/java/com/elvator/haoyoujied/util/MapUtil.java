/*
 * Holds in-memory lookup tables that turn province and city codes into Chinese place names and
 * turn names back into codes. The constructor fills four static maps, and static getters read
 * them, so a MapUtil must be constructed at least once before any getter is called. Province codes
 * such as "44" key the province tables, and city codes are only meaningful inside their province's
 * inner map. getCity_key works differently: it builds its own name-keyed table on every call and
 * reads that table, not the one from the constructor.
 */
package com.elvator.haoyoujied.util;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * All state is static, so every instance shares one set of tables, and each new instance rebuilds
 * and replaces them.
 */
public class MapUtil {

    /**
     * Maps a two-character province code to its name, for example "44" to "广东"; it stays null
     * until the constructor has run.
     */
    public static HashMap<String, String> map_province;
    /**
     * Reverse of map_province, from province name to code; both maps are written separately, so a
     * province added to one must also be added to the other for round trips to work.
     */
    public static HashMap<String, String> map_province_key;
    /**
     * Maps a province code to an inner map of city code to city name; a city code alone is
     * ambiguous, because "1" is 东城 under "11" but 石家庄 under "13".
     */
    public static HashMap<String, HashMap<String, String>> map_city;
    /**
     * Keyed by province name, not code, with inner maps from city name to city code; only
     * getCity_key fills and reads it, and the constructor never touches it.
     */
    public static HashMap<String, HashMap<String, String>> map_city_key;

    // The static lookup tables are filled only when an instance is created.
    public MapUtil() {
        // A LinkedHashMap keeps the 34 codes in insertion order, so iterating it lists provinces
        // from "11" up to "82".
        map_province = new LinkedHashMap<>();
        map_province.put("11", "北京");
        map_province.put("12", "天津");
        map_province.put("13", "河北");
        map_province.put("14", "山西");
        map_province.put("15", "内蒙古");
        map_province.put("21", "辽宁");
        map_province.put("22", "吉林");
        map_province.put("23", "黑龙江");
        map_province.put("31", "上海");
        map_province.put("32", "江苏");
        map_province.put("33", "浙江");
        map_province.put("34", "安徽");
        map_province.put("35", "福建");
        map_province.put("36", "江西");
        map_province.put("37", "山东");
        map_province.put("41", "河南");
        map_province.put("42", "湖北");
        map_province.put("43", "湖南");
        map_province.put("44", "广东");
        map_province.put("45", "广西");
        map_province.put("46", "海南");
        map_province.put("50", "重庆");
        map_province.put("51", "四川");
        map_province.put("52", "贵州");
        map_province.put("53", "云南");
        map_province.put("54", "西藏");
        map_province.put("61", "陕西");
        map_province.put("62", "甘肃");
        map_province.put("63", "青海");
        map_province.put("64", "宁夏");
        map_province.put("65", "新疆");
        map_province.put("71", "台湾");
        map_province.put("81", "香港");
        map_province.put("82", "澳门");

        // Holds the same 34 pairs swapped, so getProvinceKey("广东") returns "44" and
        // getProvince("44") returns "广东" again.
        map_province_key = new LinkedHashMap<>();
        map_province_key.put("北京", "11");
        map_province_key.put("天津", "12");
        map_province_key.put("河北", "13");
        map_province_key.put("山西", "14");
        map_province_key.put("内蒙古", "15");
        map_province_key.put("辽宁", "21");
        map_province_key.put("吉林", "22");
        map_province_key.put("黑龙江", "23");
        map_province_key.put("上海", "31");
        map_province_key.put("江苏", "32");
        map_province_key.put("浙江", "33");
        map_province_key.put("安徽", "34");
        map_province_key.put("福建", "35");
        map_province_key.put("江西", "36");
        map_province_key.put("山东", "37");
        map_province_key.put("河南", "41");
        map_province_key.put("湖北", "42");
        map_province_key.put("湖南", "43");
        map_province_key.put("广东", "44");
        map_province_key.put("广西", "45");
        map_province_key.put("海南", "46");
        map_province_key.put("重庆", "50");
        map_province_key.put("四川", "51");
        map_province_key.put("贵州", "52");
        map_province_key.put("云南", "53");
        map_province_key.put("西藏", "54");
        map_province_key.put("陕西", "61");
        map_province_key.put("甘肃", "62");
        map_province_key.put("青海", "63");
        map_province_key.put("宁夏", "64");
        map_province_key.put("新疆", "65");
        map_province_key.put("台湾", "71");
        map_province_key.put("香港", "81");
        map_province_key.put("澳门", "82");

        // Outer keys are province codes matching map_province, and each inner map is stored right
        // after it is filled.
        map_city = new LinkedHashMap<>();
        // Unlike the other inner tables this one is a plain HashMap, so iterating Beijing's cities
        // does not follow the order the entries are put in.
        HashMap<String, String> map11 = new HashMap<>();
        map11.put("1", "东城");
        map11.put("2", "西城");
        map11.put("3", "崇文");
        map11.put("4", "宣武");
        map11.put("5", "朝阳");
        map11.put("6", "丰台");
        map11.put("7", "石景山");
        map11.put("8", "海淀");
        map11.put("9", "门头沟");
        map11.put("11", "房山");
        map11.put("12", "通州");
        map11.put("13", "顺义");
        map11.put("21", "昌平");
        map11.put("24", "大兴");
        map11.put("26", "平谷");
        map11.put("27", "怀柔");
        map11.put("28", "密云");
        map11.put("29", "延庆");
        // The inner map is stored by reference, so any later change to map11 would also show
        // through map_city.
        map_city.put("11", map11);

        // Tianjin's codes jump from "13" to "21", so a lookup such as getCity("12", "15") returns
        // null rather than a neighbouring entry.
        HashMap<String, String> map12 = new LinkedHashMap<>();
        map12.put("1", "和平");
        map12.put("2", "河东");
        map12.put("3", "河西");
        map12.put("4", "南开");
        map12.put("5", "河北");
        map12.put("6", "红桥");
        map12.put("7", "塘沽");
        map12.put("8", "汉沽");
        map12.put("9", "大港");
        map12.put("10", "东丽");
        map12.put("11", "西青");
        map12.put("12", "津南");
        map12.put("13", "北辰");
        map12.put("21", "宁河");
        map12.put("24", "大兴");
        map12.put("25", "蓟县");
        map_city.put("12", map12);

        // Hebei's cities use unbroken codes "1" to "11", so any code above "11" returns null.
        HashMap<String, String> map13 = new LinkedHashMap<>();
        map13.put("1", "石家庄");
        map13.put("2", "唐山");
        map13.put("3", "秦皇岛");
        map13.put("4", "邯郸");
        map13.put("5", "邢台");
        map13.put("6", "保定");
        map13.put("7", "张家口");
        map13.put("8", "承德");
        map13.put("9", "沧州");
        map13.put("10", "廊坊");
        map13.put("11", "衡水");
        map_city.put("13", map13);

        HashMap<String, String> map14 = new LinkedHashMap<>();
        map14.put("1", "太原");
        map14.put("2", "大同");
        map14.put("3", "阳泉");
        map14.put("4", "长治");
        map14.put("5", "晋城");
        map14.put("6", "朔州");
        map14.put("7", "晋中");
        map14.put("8", "运城");
        map14.put("9", "忻州");
        map14.put("10", "临汾");
        map14.put("11", "吕梁");
        map_city.put("14", map14);

        // Inner Mongolia mixes low codes "1" to "9" with "22", "25" and "29"; the gaps hold no
        // entries.
        HashMap<String, String> map15 = new LinkedHashMap<>();
        map15.put("1", "呼和浩特");
        map15.put("2", "包头");
        map15.put("3", "乌海");
        map15.put("4", "赤峰");
        map15.put("5", "通辽");
        map15.put("6", "鄂尔多斯");
        map15.put("7", "呼伦贝尔");
        map15.put("8", "巴彦淖尔");
        map15.put("9", "乌兰察布");
        map15.put("22", "兴安");
        map15.put("25", "锡林郭勒");
        map15.put("29", "阿拉善");
        map_city.put("15", map15);

        HashMap<String, String> map21 = new LinkedHashMap<>();
        map21.put("1", "沈阳");
        map21.put("2", "大连");
        map21.put("3", "鞍山");
        map21.put("4", "抚顺");
        map21.put("5", "本溪");
        map21.put("6", "丹东");
        map21.put("7", "锦州");
        map21.put("8", "营口");
        map21.put("9", "阜新");
        map21.put("10", "辽阳");
        map21.put("11", "盘锦");
        map21.put("12", "铁岭");
        map21.put("13", "朝阳");
        map21.put("14", "葫芦岛");
        map_city.put("21", map21);

        HashMap<String, String> map22 = new LinkedHashMap<>();
        map22.put("1", "长春");
        map22.put("2", "吉林");
        map22.put("3", "四平");
        map22.put("4", "辽源");
        map22.put("5", "通化");
        map22.put("6", "白山");
        map22.put("7", "松原");
        map22.put("8", "白城");
        map22.put("24", "延边");
        map_city.put("22", map22);

        HashMap<String, String> map23 = new LinkedHashMap<>();
        map23.put("1", "哈尔滨");
        map23.put("2", "齐齐哈尔");
        map23.put("3", "鸡西");
        map23.put("4", "鹤岗");
        map23.put("5", "双鸭山");
        map23.put("6", "大庆");
        map23.put("7", "伊春");
        map23.put("8", "佳木斯");
        map23.put("9", "七台河");
        map23.put("10", "牡丹江");
        map23.put("11", "黑河");
        map23.put("12", "绥化");
        map23.put("27", "大兴安岭");
        map_city.put("23", map23);

        // Despite its variable name, this table holds Guangdong's cities and is stored under "44";
        // because it is inserted here, iterating map_city visits "44" before "31".
        HashMap<String, String> map_3 = new LinkedHashMap<>();
        map_3.put("1", "广州");
        map_3.put("2", "韶关");
        map_3.put("3", "深圳");
        map_3.put("4", "珠海");
        map_3.put("5", "汕头");
        map_3.put("6", "佛山");
        map_3.put("7", "江门");
        map_3.put("8", "湛江");
        map_3.put("9", "茂名");
        map_3.put("12", "肇庆");
        map_3.put("13", "惠州");
        map_3.put("14", "梅州");
        map_3.put("15", "汕尾");
        map_3.put("16", "河源");
        map_3.put("17", "阳江");
        map_3.put("18", "清远");
        map_3.put("19", "东莞");
        map_3.put("20", "中山");
        map_3.put("51", "潮州");
        map_3.put("52", "揭阳");
        map_3.put("53", "云浮");
        // Guangdong's key must be "44" to line up with map_province, which maps "44" to 广东.
        map_city.put("44", map_3);


        // Shanghai has no code "2" or "10", so getCity("31", "2") returns null.
        HashMap<String, String> map31 = new LinkedHashMap<>();
        map31.put("1", "黄浦");
        map31.put("3", "卢湾");
        map31.put("4", "徐汇");
        map31.put("5", "长宁");
        map31.put("6", "静安");
        map31.put("7", "普陀");
        map31.put("8", "闸北");
        map31.put("9", "虹口");
        map31.put("11", "杨浦");
        map31.put("12", "闵行");
        map31.put("13", "宝山");
        map31.put("14", "嘉定");
        map31.put("15", "浦东新");
        map31.put("16", "金山");
        map31.put("17", "松江");
        map31.put("25", "南汇");
        map31.put("26", "奉贤");
        map31.put("29", "青浦");
        map31.put("30", "崇明");
        map_city.put("31", map31);

        HashMap<String, String> map32 = new LinkedHashMap<>();
        map32.put("1", "南京");
        map32.put("2", "无锡");
        map32.put("3", "徐州");
        map32.put("4", "常州");
        map32.put("5", "苏州");
        map32.put("6", "南通");
        map32.put("7", "连云港");
        map32.put("8", "淮安");
        map32.put("9", "盐城");
        map32.put("10", "扬州");
        map32.put("11", "镇江");
        map32.put("12", "泰州");
        map32.put("13", "宿迁");
        map_city.put("32", map32);

        HashMap<String, String> map33 = new LinkedHashMap<>();
        map33.put("1", "杭州");
        map33.put("2", "宁波");
        map33.put("3", "温州");
        map33.put("4", "嘉兴");
        map33.put("5", "湖州");
        map33.put("6", "绍兴");
        map33.put("7", "金华");
        map33.put("8", "衢州");
        map33.put("9", "舟山");
        map33.put("10", "台州");
        map33.put("11", "丽水");
        map_city.put("33", map33);

        HashMap<String, String> map34 = new LinkedHashMap<>();
        map34.put("1", "合肥");
        map34.put("2", "芜湖");
        map34.put("3", "蚌埠");
        map34.put("4", "淮南");
        map34.put("5", "马鞍山");
        map34.put("6", "淮北");
        map34.put("7", "铜陵");
        map34.put("8", "安庆");
        map34.put("10", "黄山");
        map34.put("11", "滁州");
        map34.put("12", "阜阳");
        map34.put("13", "宿州");
        map34.put("14", "巢湖");
        map34.put("15", "六安");
        map34.put("16", "毫州");
        map34.put("17", "池州");
        map34.put("18", "宣城");
        map_city.put("34", map34);

        HashMap<String, String> map35 = new LinkedHashMap<>();
        map35.put("1", "福州");
        map35.put("2", "厦门");
        map35.put("3", "莆田");
        map35.put("4", "三明");
        map35.put("5", "泉州");
        map35.put("6", "漳州");
        map35.put("7", "南平");
        map35.put("8", "龙岩");
        map35.put("9", "宁德");
        map_city.put("35", map35);


        // Jiangxi uses codes "1" to "11" with no gaps.
        HashMap<String, String> map36 = new LinkedHashMap<>();
        map36.put("1", "南昌");
        map36.put("2", "景德镇");
        map36.put("3", "萍乡");
        map36.put("4", "九江");
        map36.put("5", "新余");
        map36.put("6", "鹰潭");
        map36.put("7", "赣州");
        map36.put("8", "吉安");
        map36.put("9", "宜春");
        map36.put("10", "抚州");
        map36.put("11", "上饶");
        map_city.put("36", map36);

        HashMap<String, String> map37 = new LinkedHashMap<>();
        map37.put("1", "济南");
        map37.put("2", "青岛");
        map37.put("3", "淄博");
        map37.put("4", "枣庄");
        map37.put("5", "东营");
        map37.put("6", "烟台");
        map37.put("7", "潍坊");
        map37.put("8", "济宁");
        map37.put("9", "泰安");
        map37.put("10", "威海");
        map37.put("11", "日照");
        map37.put("12", "莱芜");
        map37.put("13", "临沂");
        map37.put("14", "德州");
        map37.put("15", "聊城");
        map37.put("16", "滨州");
        map37.put("17", "菏泽");
        map_city.put("37", map37);

        HashMap<String, String> map41 = new LinkedHashMap<>();
        map41.put("1", "郑州");
        map41.put("2", "开封");
        map41.put("3", "洛阳");
        map41.put("4", "平顶山");
        map41.put("5", "安阳");
        map41.put("6", "鹤壁");
        map41.put("7", "新乡");
        map41.put("8", "焦作");
        map41.put("9", "濮阳");
        map41.put("10", "许昌");
        map41.put("11", "漯河");
        map41.put("12", "三门峡");
        map41.put("13", "南阳");
        map41.put("14", "商丘");
        map41.put("15", "信阳");
        map41.put("16", "周口");
        map41.put("17", "驻马店");
        map41.put("18", "济源");
        map_city.put("41", map41);

        // Hubei has no code "4", and its keys run up to "96" and one letter-prefixed key, so
        // callers cannot assume small consecutive numbers.
        HashMap<String, String> map42 = new LinkedHashMap<>();
        map42.put("1", "武汉");
        map42.put("2", "黄石");
        map42.put("3", "十堰");
        map42.put("5", "宜昌");
        map42.put("6", "襄樊");
        map42.put("7", "鄂州");
        map42.put("8", "荆门");
        map42.put("9", "孝感");
        map42.put("10", "荆州");
        map42.put("11", "黄冈");
        map42.put("12", "咸宁");
        map42.put("13", "随州");
        map42.put("28", "恩施");
        map42.put("94", "仙桃");
        map42.put("95", "潜江");
        map42.put("96", "天门");
        // City keys are compared as strings, so only the exact text "A21" matches; a caller that
        // strips letters or pads with zeros, such as "21" or "01", gets null.
        map42.put("A21", "神农架");
        map_city.put("42", map42);

        HashMap<String, String> map43 = new LinkedHashMap<>();
        map43.put("1", "长沙");
        map43.put("2", "株洲");
        map43.put("3", "湘潭");
        map43.put("4", "衡阳");
        map43.put("5", "邵阳");
        map43.put("6", "岳阳");
        map43.put("7", "常德");
        map43.put("8", "张家界");
        map43.put("9", "益阳");
        map43.put("10", "郴州");
        map43.put("11", "永州");
        map43.put("12", "怀化");
        map43.put("13", "娄底");
        map43.put("31", "湘西");
        map_city.put("43", map43);

        HashMap<String, String> map45 = new LinkedHashMap<>();
        map45.put("1", "南宁");
        map45.put("2", "柳州");
        map45.put("3", "桂林");
        map45.put("4", "梧州");
        map45.put("5", "北海");
        map45.put("6", "防城港");
        map45.put("7", "钦州");
        map45.put("8", "贵港");
        map45.put("9", "玉林");
        map45.put("10", "百色");
        map45.put("11", "贺州");
        map45.put("12", "河池");
        map45.put("13", "来宾");
        map45.put("14", "崇左");
        map_city.put("45", map45);


        // Hainan mixes plain numeric keys with "A"-prefixed keys, and "94" is skipped between "93"
        // and "95".
        HashMap<String, String> map46 = new LinkedHashMap<>();
        map46.put("1", "海口");
        map46.put("2", "三亚");
        map46.put("91", "五指山");
        map46.put("92", "琼海");
        map46.put("93", "儋州");
        map46.put("95", "文昌");
        map46.put("96", "万宁");
        map46.put("97", "东方");
        map46.put("A25", "定安");
        map46.put("A26", "屯昌");
        map46.put("A27", "澄迈");
        map46.put("A28", "临高");
        map46.put("A30", "白沙");
        map46.put("A31", "昌江");
        map46.put("A33", "乐东");
        map46.put("A34", "陵水");
        map46.put("A35", "保亭");
        map46.put("A36", "琼中");
        map46.put("A37", "西沙");
        map46.put("A38", "南沙");
        map46.put("A39", "中沙");
        map_city.put("46", map46);

        // Chongqing has the largest inner table here; its codes jump from "43" to "81".
        HashMap<String, String> map50 = new LinkedHashMap<>();
        map50.put("1", "万州");
        map50.put("2", "涪陵");
        map50.put("3", "渝中");
        map50.put("4", "大渡口");
        map50.put("5", "江北");
        map50.put("6", "沙坪坝");
        map50.put("7", "九龙坡");
        map50.put("8", "南岸");
        map50.put("9", "北碚");
        map50.put("10", "万盛");
        map50.put("11", "双桥");
        map50.put("12", "渝北");
        map50.put("13", "巴南");
        map50.put("21", "长寿");
        map50.put("22", "綦江");
        map50.put("23", "潼南");
        map50.put("24", "铜梁");
        map50.put("25", "大足");
        map50.put("26", "荣昌");
        map50.put("27", "璧山");
        map50.put("28", "梁平");
        map50.put("29", "城口");
        map50.put("30", "丰都");
        map50.put("31", "垫江");
        map50.put("32", "武隆");
        map50.put("33", "忠县");
        map50.put("34", "开县");
        map50.put("35", "云阳");
        map50.put("36", "奉节");
        map50.put("37", "巫山");
        map50.put("38", "巫溪");
        map50.put("39", "黔江");
        map50.put("40", "石柱");
        map50.put("41", "秀山");
        map50.put("42", "酉阳");
        map50.put("43", "彭水");
        // These four codes follow "43" in insertion order, so iterating Chongqing lists them last
        // even though they are the highest codes.
        map50.put("81", "江津");
        map50.put("82", "合川");
        map50.put("83", "永川");
        map50.put("84", "南川");
        map_city.put("50", map50);

        HashMap<String, String> map51 = new LinkedHashMap<>();
        map51.put("1", "成都");
        map51.put("3", "自贡");
        map51.put("4", "攀枝花");
        map51.put("5", "泸州");
        map51.put("6", "德阳");
        map51.put("7", "绵阳");
        map51.put("8", "广元");
        map51.put("9", "遂宁");
        map51.put("10", "内江");
        map51.put("11", "乐山");
        map51.put("13", "南充");
        map51.put("14", "眉山");
        map51.put("15", "宜宾");
        map51.put("16", "广安");
        map51.put("17", "达州");
        map51.put("18", "雅安");
        map51.put("19", "巴中");
        map51.put("20", "资阳");
        map51.put("32", "阿坝");
        map51.put("33", "甘孜");
        map51.put("34", "凉山");
        map_city.put("51", map51);

        HashMap<String, String> map52 = new LinkedHashMap<>();
        map52.put("1", "贵阳");
        map52.put("2", "六盘水");
        map52.put("3", "遵义");
        map52.put("4", "安顺");
        map52.put("22", "铜仁");
        map52.put("23", "黔西南");
        map52.put("24", "毕节");
        map52.put("26", "黔东南");
        map52.put("27", "黔南");
        map_city.put("52", map52);

        HashMap<String, String> map53 = new LinkedHashMap<>();
        map53.put("1", "昆明");
        map53.put("3", "曲靖");
        map53.put("4", "玉溪");
        map53.put("5", "保山");
        map53.put("6", "昭通");
        map53.put("7", "丽江");
        map53.put("8", "普洱");
        map53.put("9", "临沧");
        map53.put("23", "楚雄");
        map53.put("25", "红河");
        map53.put("26", "文山");
        map53.put("28", "西双版纳");
        map53.put("29", "大理");
        map53.put("31", "德宏");
        map53.put("33", "怒江");
        map53.put("34", "迪庆");
        map_city.put("53", map53);

        // Tibet has only "1" plus "21" to "26", so codes "2" to "20" return null.
        HashMap<String, String> map54 = new LinkedHashMap<>();
        map54.put("1", "拉萨");
        map54.put("21", "昌都");
        map54.put("22", "山南");
        map54.put("23", "日喀则");
        map54.put("24", "那曲");
        map54.put("25", "阿里");
        map54.put("26", "林芝");
        map_city.put("54", map54);

        HashMap<String, String> map61 = new LinkedHashMap<>();
        map61.put("1", "西安");
        map61.put("2", "铜川");
        map61.put("3", "宝鸡");
        map61.put("4", "咸阳");
        map61.put("5", "渭南");
        map61.put("6", "延安");
        map61.put("7", "汉中");
        map61.put("8", "榆林");
        map61.put("9", "安康");
        map61.put("10", "商洛");
        map_city.put("61", map61);

        HashMap<String, String> map62 = new LinkedHashMap<>();
        map62.put("1", "兰州市");
        map62.put("2", "嘉峪关");
        map62.put("3", "金昌");
        map62.put("4", "白银");
        map62.put("5", "天水");
        map62.put("6", "武威");
        map62.put("7", "张掖");
        map62.put("8", "平凉");
        map62.put("9", "酒泉");
        map62.put("10", "庆阳");
        map62.put("11", "定西");
        map62.put("12", "陇南");
        map62.put("29", "临夏");
        map62.put("30", "甘南");
        map_city.put("62", map62);

        HashMap<String, String> map63 = new LinkedHashMap<>();
        map63.put("1", "西宁");
        map63.put("21", "海东");
        map63.put("22", "海北");
        map63.put("23", "黄南");
        map63.put("25", "海南");
        map63.put("26", "果洛");
        map63.put("27", "玉树");
        map63.put("28", "海西");
        map_city.put("63", map63);

        HashMap<String, String> map64 = new LinkedHashMap<>();
        map64.put("1", "银川");
        map64.put("2", "石嘴山");
        map64.put("3", "吴忠");
        map64.put("4", "固原");
        map64.put("5", "中卫");
        map_city.put("64", map64);

        HashMap<String, String> map65 = new LinkedHashMap<>();
        map65.put("1", "乌鲁木齐");
        map65.put("2", "克拉玛依");
        map65.put("21", "吐鲁番");
        map65.put("22", "哈密");
        map65.put("23", "昌吉");
        map65.put("27", "博尔塔拉");
        map65.put("28", "巴音郭楞");
        map65.put("29", "阿克苏");
        map65.put("30", "克孜勒苏");
        map65.put("31", "喀什");
        map65.put("32", "和田");
        map65.put("40", "伊犁");
        map65.put("42", "塔城");
        map65.put("43", "阿勒泰");
        map65.put("91", "石河子");
        map65.put("92", "阿拉尔");
        map65.put("93", "图木舒克");
        map65.put("94", "五家渠");
        map_city.put("65", map65);

        // Taiwan's city names carry their 市 or 县 suffix, unlike most mainland entries, so text
        // matched against these values must include it.
        HashMap<String, String> map71 = new LinkedHashMap<>();
        map71.put("1", "台北市");
        map71.put("2", "高雄市");
        map71.put("3", "基隆市");
        map71.put("4", "台中市");
        map71.put("5", "台南市");
        map71.put("6", "新竹市");
        map71.put("7", "嘉义市");
        map71.put("8", "台北县");
        map71.put("9", "宜兰县");
        map71.put("10", "桃园县");
        map71.put("11", "新竹县");
        map71.put("12", "苗栗县");
        map71.put("13", "台中县");
        map71.put("14", "彰化县");
        map71.put("15", "南投县");
        map71.put("16", "云林县");
        map71.put("17", "嘉义县");
        map71.put("18", "台南县");
        map71.put("19", "高雄县");
        map71.put("20", "屏东县");
        map71.put("22", "台东县");
        map71.put("23", "花莲县");
        // "21" is put after "23", and since this is a LinkedHashMap, iterating Taiwan's cities
        // lists 澎湖县 last.
        map71.put("21", "澎湖县");
        map_city.put("71", map71);

        // Hong Kong's city keys are three-letter codes rather than digits, so getCity("81", "HCW")
        // returns 中西区 and a numeric code returns null.
        HashMap<String, String> map81 = new LinkedHashMap<>();
        map81.put("HCW", "中西区");
        map81.put("HEA", "东区");
        map81.put("KKC", "九龙区");
        map81.put("KKT", "观塘区");
        map81.put("HSO", "南区");
        map81.put("KSS", "深水埗区");
        map81.put("KWT", "黄大仙区");
        map81.put("HWC", "湾仔区");
        map81.put("KYT", "油尖旺区");
        map81.put("NIS", "离岛区");
        map81.put("NKT", "葵青区");
        map81.put("NNO", "北区");
        map81.put("NSK", "西贡区");
        map81.put("NST", "沙田区");
        map81.put("NTM", "屯门区");
        map81.put("NTP", "大埔区");
        map81.put("NTW", "荃湾区");
        map81.put("NYL", "元朗区");
        map_city.put("81", map81);


        // Macau likewise uses three-letter keys, for example getCity("82", "TPA") returns 氹仔.
        HashMap<String, String> map82 = new LinkedHashMap<>();
        map82.put("OLF", "花地玛堂区");
        map82.put("ANT", "圣安多尼堂区");
        map82.put("CAT", "大堂区");
        map82.put("LAW", "望德堂区");
        map82.put("LAZ", "风顺堂区");
        map82.put("TPA", "氹仔");
        map82.put("CLN", "路环");
        map_city.put("82", map82);


    }

    /**
     * Reads map_province directly; an unknown code gives null, and calling this before any MapUtil
     * has been constructed throws NullPointerException because the map is still null.
     */
    public static String getProvince(String key) {
        return map_province.get(key);
    }

    /**
     * Name-to-code lookup on map_province_key; names must match exactly, so "广东省" with a suffix
     * returns null while "广东" returns "44".
     */
    public static String getProvinceKey(String key) {
        return map_province_key.get(key);
    }

    /**
     * Looks up the province's inner map first, then the city inside it. A known pair such as
     * ("44", "3") gives 深圳, a known province with an unknown city gives null, and an unknown
     * province code makes the inner get run on null and throw NullPointerException.
     */
    public static String getCity(String provinceKey, String cityKey) {
        return map_city.get(provinceKey).get(cityKey);
    }

    /**
     * Both parameters are names, not codes, and the result is a city code. Combined with
     * getProvinceKey this gives a full code pair: ("广东", "深圳") gives "3", getProvinceKey("广东")
     * gives "44", and getCity("44", "3") turns it back into 深圳.
     */
    public static String getCity_key(String provinceKey, String cityKey) {

        // The name-based table is created afresh on each call and assigned to the shared static
        // field, so each call replaces what an earlier call left there. It holds only 北京, 天津, 河北,
        // 广东 and 江苏; any other province name gives null below.
        map_city_key = new HashMap<>();
        // Holds the same 18 Beijing pairs as the constructor's map11, swapped, and it is a
        // LinkedHashMap here.
        HashMap<String, String> map11 = new LinkedHashMap<>();
        map11.put("东城", "1");
        map11.put("西城", "2");
        map11.put("崇文", "3");
        map11.put("宣武", "4");
        map11.put("朝阳", "5");
        map11.put("丰台", "6");
        map11.put("石景山", "7");
        map11.put("海淀", "8");
        map11.put("门头沟", "9");
        map11.put("房山", "11");
        map11.put("通州", "12");
        map11.put("顺义", "13");
        map11.put("昌平", "21");
        map11.put("大兴", "24");
        map11.put("平谷", "26");
        map11.put("怀柔", "27");
        map11.put("密云", "28");
        map11.put("延庆", "29");
        // Stored under the name 北京, not the code "11", because callers of getCity_key pass
        // province names.
        map_city_key.put("北京", map11);

        // Tianjin's name table mirrors the constructor's map12, so getCity_key("天津", "南开") gives
        // "4", matching getCity("12", "4").
        HashMap<String, String> map12 = new LinkedHashMap<>();
        map12.put("和平", "1");
        map12.put("河东", "2");
        map12.put("河西", "3");
        map12.put("南开", "4");
        map12.put("河北", "5");
        map12.put("红桥", "6");
        map12.put("塘沽", "7");
        map12.put("汉沽", "8");
        map12.put("大港", "9");
        map12.put("东丽", "10");
        map12.put("西青", "11");
        map12.put("津南", "12");
        map12.put("北辰", "13");
        map12.put("宁河", "21");
        map12.put("大兴", "24");
        map12.put("蓟县", "25");
        map_city_key.put("天津", map12);

        // Hebei's reverse table; for example ("河北", "廊坊") gives "10".
        HashMap<String, String> map13 = new LinkedHashMap<>();
        map13.put("石家庄", "1");
        map13.put("唐山", "2");
        map13.put("秦皇岛", "3");
        map13.put("邯郸", "4");
        map13.put("邢台", "5");
        map13.put("保定", "6");
        map13.put("张家口", "7");
        map13.put("承德", "8");
        map13.put("沧州", "9");
        map13.put("廊坊", "10");
        map13.put("衡水", "11");
        map_city_key.put("河北", map13);

        // Guangdong's reverse table is stored under the name 广东; its codes match map_city's "44"
        // entries, so 潮州 maps to "51" in both directions.
        HashMap<String, String> map_3 = new LinkedHashMap<>();
        map_3.put("广州", "1");
        map_3.put("韶关", "2");
        map_3.put("深圳", "3");
        map_3.put("珠海", "4");
        map_3.put("汕头", "5");
        map_3.put("佛山", "6");
        map_3.put("江门", "7");
        map_3.put("湛江", "8");
        map_3.put("茂名", "9");
        map_3.put("肇庆", "12");
        map_3.put("惠州", "13");
        map_3.put("梅州", "14");
        map_3.put("汕尾", "15");
        map_3.put("河源", "16");
        map_3.put("阳江", "17");
        map_3.put("清远", "18");
        map_3.put("东莞", "19");
        map_3.put("中山", "20");
        map_3.put("潮州", "51");
        map_3.put("揭阳", "52");
        map_3.put("云浮", "53");
        map_city_key.put("广东", map_3);

        // Jiangsu's reverse table; ("江苏", "苏州") gives "5", and getCity("32", "5") returns 苏州.
        HashMap<String, String> map32 = new LinkedHashMap<>();
        map32.put("南京", "1");
        map32.put("无锡", "2");
        map32.put("徐州", "3");
        map32.put("常州", "4");
        map32.put("苏州", "5");
        map32.put("南通", "6");
        map32.put("连云港", "7");
        map32.put("淮安", "8");
        map32.put("盐城", "9");
        map32.put("扬州", "10");
        map32.put("镇江", "11");
        map32.put("泰州", "12");
        map32.put("宿迁", "13");
        // This is the last of the five provinces put into the table, so the lookup that follows
        // can only succeed for 北京, 天津, 河北, 广东 or 江苏.
        map_city_key.put("江苏", map32);


        // An unknown province name, or a known province with an unknown city name, returns null.
        // For example, ("广东", "深圳") gives "3", and ("江苏", "杭州") and ("上海", "黄浦") give null.
        return map_city_key.containsKey(provinceKey) ? map_city_key.get(provinceKey).get(cityKey) : null;
    }

}
