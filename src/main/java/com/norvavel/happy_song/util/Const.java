/*
 * Holds app-wide constants and two lookup tables that map song titles, mostly written in Chinese
 * with a few Latin ones, to short string codes. SONG is created where it is declared and filled in
 * the static block, while SONGHARD is both created and filled inside that block, so both are
 * complete once the class has been initialized by its first use. Codes in SONG carry an "a" prefix
 * and those in SONGHARD a "b" prefix. The two maps are independent, so a title can appear in both
 * with different codes. Both maps are public, non-final and mutable, so any caller can replace or
 * edit them after loading.
 */
package com.norvavel.happy_song.util;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members, so nothing here needs an instance, and both tables are built once per
 * class loader when the class is first touched.
 */
public class Const {
	/**
	 * A shared empty-string constant; since it is a compile-time constant, its value is copied
	 * into every class that reads it.
	 */
	public static final String EMPTYSTRING = "";
	/**
	 * A charset name in the form accepted by APIs such as String.getBytes(String) and new
	 * String(byte[], String).
	 */
	public static final String ENCODING = "GB2312";

	/**
	 * Copies of the View visibility flags, so callers can pass them to setVisibility without
	 * importing View; View.GONE and View.VISIBLE are constant ints, so these are constants too and
	 * are inlined at compile time.
	 */
	public static final int GONE = View.GONE;// 8
	public static final int VISIBLE = View.VISIBLE;// 0
	/**
	 * Title-to-code table for the "a" set. HashMap keeps no ordering, so iterating it does not
	 * yield entries in a1, a2 ... order. A lookup must use the exact title string, including
	 * full-width punctuation such as the comma in the a17 title or the marks in the a86 title.
	 */
	public static Map<String, String> SONG = new HashMap<String, String>();
	/**
	 * Title-to-code table for the "b" set; it is declared without an initializer and assigned only
	 * in the static block below.
	 */
	public static Map<String, String> SONGHARD;
	/**
	 * A compile-time constant, so classes that read it embed the string when they are compiled and
	 * must be recompiled if it changes.
	 */
	public static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
	static {

		// Codes follow insertion order, a1 through a200. Each value is a String such as "a17", not
		// a number.
		SONG.put("17岁", "a1");
		SONG.put("真的爱你", "a2");
		SONG.put("勇敢", "a3");
		SONG.put("泡沫", "a4");
		SONG.put("唯一的你", "a5");
		SONG.put("明天也要作伴", "a6");
		SONG.put("susan说", "a7");
		SONG.put("樱花草", "a8");
		SONG.put("独唱情歌", "a9");
		SONG.put("千年泪", "a10");
		SONG.put("三国恋", "a11");
		SONG.put("一直很安静", "a12");
		SONG.put("爱天爱地", "a13");
		SONG.put("爱转角", "a14");
		SONG.put("有你陪着我", "a15");
		SONG.put("暗香", "a16");
		SONG.put("奇怪，我不懂得爱", "a17");
		SONG.put("轻轻", "a18");
		SONG.put("彩虹天堂", "a19");
		SONG.put("原点", "a20");
		SONG.put("雨水我问你", "a21");
		SONG.put("倒带", "a22");
		SONG.put("骑士精神", "a23");
		SONG.put("今天你要嫁给我", "a24");
		SONG.put("曹操", "a25");
		SONG.put("梁山伯与朱丽叶", "a26");
		SONG.put("你瞒我瞒", "a27");
		SONG.put("经过", "a28");
		SONG.put("再生花", "a29");
		SONG.put("旅行的意义", "a30");
		SONG.put("天天想你", "a31");
		SONG.put("稳稳的幸福", "a32");
		SONG.put("因为爱情", "a33");
		SONG.put("拯救", "a34");
		SONG.put("纯属意外", "a35");
		SONG.put("听说", "a36");
		SONG.put("单身情歌", "a37");
		SONG.put("等你来草原", "a38");
		SONG.put("董小姐", "a39");
		SONG.put("断点", "a40");
		SONG.put("是非题", "a41");
		SONG.put("最亲爱的你", "a42");
		SONG.put("稍息立正站好", "a43");
		SONG.put("风云", "a44");
		SONG.put("风云再起", "a45");
		SONG.put("追梦人", "a46");
		SONG.put("凤凰于飞", "a47");
		SONG.put("我愿爱", "a48");
		SONG.put("好想大声叫喜欢你", "a49");
		SONG.put("只能抱着你", "a50");
		SONG.put("暖手心", "a51");
		SONG.put("在树上唱歌", "a52");
		SONG.put("美丽的神话", "a53");
		SONG.put("晚风", "a54");
		SONG.put("好时光", "a55");
		SONG.put("我们结婚吧", "a56");
		SONG.put("归去来", "a57");
		SONG.put("月光", "a58");
		SONG.put("爸爸去哪儿", "a59");
		SONG.put("坚持", "a60");
		SONG.put("家后", "a61");
		SONG.put("还是没想到", "a62");
		SONG.put("最后一个夏天", "a63");
		SONG.put("旧日足迹", "a64");
		SONG.put("卷珠帘", "a65");
		SONG.put("诀别诗", "a66");
		SONG.put("开不了口", "a67");
		SONG.put("看穿", "a68");
		SONG.put("北漂", "a69");
		SONG.put("泪桥", "a70");
		SONG.put("忍不住想念", "a71");
		SONG.put("PK", "a72");
		SONG.put("会呼吸的痛", "a73");
		SONG.put("茉莉花", "a74");
		SONG.put("偶阵雨", "a75");
		SONG.put("珊瑚海", "a76");
		SONG.put("我钟意", "a77");
		SONG.put("视而不见", "a78");
		SONG.put("小酒窝", "a79");
		SONG.put("醉赤壁", "a80");
		SONG.put("你那么爱他", "a81");
		SONG.put("说谎", "a82");
		SONG.put("蝴蝶泉边", "a83");
		SONG.put("世界第一等", "a84");
		SONG.put("亲爱的路人", "a85");
		SONG.put("听！是谁在唱歌？", "a86");
		SONG.put("为爱痴狂", "a87");
		SONG.put("分开旅行", "a88");
		SONG.put("好心分手", "a89");
		SONG.put("恋爱达人", "a90");
		SONG.put("没有你我怎么办", "a91");
		SONG.put("忽然之间", "a92");
		SONG.put("那女孩对我说", "a93");
		SONG.put("那些花儿", "a94");
		SONG.put("春暖花开", "a95");
		SONG.put("只要有你", "a96");
		SONG.put("你不知道的事", "a97");
		SONG.put("你是我的眼", "a98");
		SONG.put("牛奶咖啡", "a99");
		SONG.put("怒放的生命", "a100");
		SONG.put("不得不爱", "a101");
		SONG.put("浅唱", "a102");
		SONG.put("情非得已", "a103");
		SONG.put("爱的海洋", "a104");
		SONG.put("任逍遥", "a105");
		SONG.put("花千数", "a106");
		SONG.put("痛爱", "a107");
		SONG.put("最后情人", "a108");
		SONG.put("山丘", "a109");
		SONG.put("梦", "a110");
		SONG.put("时间都去哪儿了", "a111");
		SONG.put("数码宝贝", "a112");
		SONG.put("被雨困住的城市", "a113");
		SONG.put("小情歌", "a114");
		SONG.put("鸭子", "a115");
		SONG.put("酒干倘卖无", "a116");
		SONG.put("算你狠", "a117");
		SONG.put("克卜勒(Kepler)", "a118");
		SONG.put("绿光", "a119");
		SONG.put("木兰情", "a120");
		SONG.put("遇见", "a121");
		SONG.put("桃花朵朵开", "a122");
		SONG.put("太委屈", "a123");
		SONG.put("只对你有感觉", "a124");
		SONG.put("童话", "a125");
		SONG.put("脱掉", "a126");
		SONG.put("夜照亮了夜", "a127");
		SONG.put("王妃", "a128");
		SONG.put("致青春", "a129");
		SONG.put("你是我心内的一首歌", "a130");
		SONG.put("另一个天堂", "a131");
		SONG.put("我不是黄蓉", "a132");
		SONG.put("从未到过的地方", "a133");
		SONG.put("那年夏天宁静的海", "a134");
		SONG.put("夏天的风", "a135");
		SONG.put("我们这里还有鱼", "a136");
		SONG.put("我想更懂你", "a137");
		SONG.put("我选择笑", "a138");
		SONG.put("我一直走", "a139");
		SONG.put("无所不在", "a140");
		SONG.put("出头天", "a141");
		SONG.put("倔强", "a142");
		SONG.put("志明与春娇", "a143");
		SONG.put("私奔到月球", "a144");
		SONG.put("西厢", "a145");
		SONG.put("下沙", "a146");
		SONG.put("我想我唱给你听", "a147");
		SONG.put("最熟悉的陌生人", "a148");
		SONG.put("笑看风云", "a149");
		SONG.put("新鸳鸯蝴蝶梦", "a150");
		SONG.put("信徒", "a151");
		SONG.put("分飞", "a152");
		SONG.put("水晶", "a153");
		SONG.put("后会无期", "a154");
		SONG.put("那年夏天", "a155");
		SONG.put("夏天的味道", "a156");
		SONG.put("七月七日晴", "a157");
		SONG.put("恋爱频率", "a158");
		SONG.put("断桥残雪", "a159");
		SONG.put("美好的", "a160");
		SONG.put("三寸天堂", "a161");
		SONG.put("匿名的好友", "a162");
		SONG.put("花好月圆夜", "a163");
		SONG.put("想对你说", "a164");
		SONG.put("我们好想在哪见过", "a165");
		SONG.put("画情", "a166");
		SONG.put("至少还有你", "a167");
		SONG.put("潇洒走一回", "a168");
		SONG.put("今年夏天", "a169");
		SONG.put("时间煮雨", "a170");
		SONG.put("坦白", "a171");
		SONG.put("再见", "a172");
		SONG.put("咱们屯里的人", "a173");
		SONG.put("广岛之恋", "a174");
		SONG.put("好胆你就来", "a175");
		SONG.put("听海", "a176");
		SONG.put("天下", "a177");
		SONG.put("微笑以后", "a178");
		SONG.put("你是我的", "a179");
		SONG.put("终于等到你", "a180");
		SONG.put("看得最远的地方", "a181");
		SONG.put("一夜年少", "a182");
		SONG.put("月圆了", "a183");
		SONG.put("宝贝", "a184");
		SONG.put("大海", "a185");
		SONG.put("原谅", "a186");
		SONG.put("就让这首歌", "a187");
		SONG.put("长路漫漫任我闯", "a188");
		// This title was already put with "a34"; HashMap.put replaces the value for an existing
		// key, so SONG.get returns "a189" for it.
		SONG.put("拯救", "a189");
		SONG.put("天生一半", "a190");
		SONG.put("一事无成", "a191");
		SONG.put("谁动了我的琴弦", "a192");
		SONG.put("刀剑如梦", "a193");
		SONG.put("雨人", "a194");
		SONG.put("稻香", "a195");
		SONG.put("搁浅", "a196");
		SONG.put("好久不见", "a197");
		SONG.put("火车叨位去", "a198");
		SONG.put("千里之外", "a199");
		SONG.put("子曰", "a200");
		// Statements in a static block run top to bottom, so SONG is already filled when SONGHARD
		// is created here, and both maps are ready when the block ends.
		SONGHARD = new HashMap<String, String>();
		SONGHARD.put("Lydie", "b1");
		SONGHARD.put("爱不爱我", "b2");
		SONGHARD.put("爱的供养", "b3");
		SONGHARD.put("爱你一万年", "b4");
		SONGHARD.put("爱之初体验", "b5");
		SONGHARD.put("暧昧", "b6");
		SONGHARD.put("白天不懂夜的黑", "b7");
		SONGHARD.put("背叛", "b8");
		SONGHARD.put("奔跑", "b9");
		SONGHARD.put("比我幸福", "b10");
		SONGHARD.put("不够成熟", "b11");
		SONGHARD.put("不再犹豫", "b12");
		SONGHARD.put("常回家看看", "b13");
		SONGHARD.put("冲动的惩罚", "b14");
		SONGHARD.put("虫儿飞", "b15");
		SONGHARD.put("大城小爱", "b16");
		SONGHARD.put("当爱在靠近", "b17");
		// The same title maps to "a195" in SONG and to "b18" here, so the code a caller gets
		// depends on which map it queries.
		SONGHARD.put("稻香", "b18");
		SONGHARD.put("第一次", "b19");
		SONGHARD.put("第一时间", "b20");
		SONGHARD.put("独家记忆", "b21");
		SONGHARD.put("放开爱", "b22");
		SONGHARD.put("纷飞", "b23");
		SONGHARD.put("父亲", "b24");
		SONGHARD.put("盖世英雄", "b25");
		SONGHARD.put("光芒", "b26");
		SONGHARD.put("海阔天空", "b27");
		SONGHARD.put("好汉歌", "b28");
		SONGHARD.put("好久不见", "b29");
		SONGHARD.put("红豆", "b30");
		SONGHARD.put("红蜻蜓", "b31");
		SONGHARD.put("红色高跟鞋", "b32");
		SONGHARD.put("忽然之间", "b33");
		SONGHARD.put("欢喜就好", "b34");
		SONGHARD.put("街角的祝福", "b35");
		SONGHARD.put("橘子汽水", "b36");
		SONGHARD.put("倔强", "b37");
		SONGHARD.put("看的最远的地方", "b38");
		SONGHARD.put("看海", "b39");
		SONGHARD.put("可惜不是你", "b40");
		SONGHARD.put("枯叶之蝶", "b41");
		SONGHARD.put("离歌", "b42");
		SONGHARD.put("龙卷风", "b43");
		SONGHARD.put("绿旋风", "b44");
		SONGHARD.put("马德里不思议", "b45");
		SONGHARD.put("莫斯科没有眼泪", "b46");
		SONGHARD.put("母爱", "b47");
		SONGHARD.put("男人哭吧不是罪", "b48");
		SONGHARD.put("你爱我像谁", "b49");
		SONGHARD.put("你若成风", "b50");
		SONGHARD.put("你要的爱", "b51");
		SONGHARD.put("欧若拉", "b52");
		SONGHARD.put("朋友", "b53");
		SONGHARD.put("飘摇", "b54");
		SONGHARD.put("瓶中沙", "b55");
		SONGHARD.put("青苹果乐园", "b56");
		SONGHARD.put("清明雨上", "b57");
		SONGHARD.put("穷开心", "b58");
		SONGHARD.put("如果有一天", "b59");
		SONGHARD.put("如果云知道", "b60");
		SONGHARD.put("身体健康", "b61");
		SONGHARD.put("蜀绣", "b62");
		SONGHARD.put("睡公主", "b63");
		SONGHARD.put("天高地厚", "b64");
		SONGHARD.put("天涯", "b65");
		SONGHARD.put("同桌的你", "b66");
		SONGHARD.put("突然的自我", "b67");
		SONGHARD.put("突然好想你", "b68");
		SONGHARD.put("退后", "b69");
		SONGHARD.put("外婆的澎湖湾", "b70");
		SONGHARD.put("弯弯的月亮", "b71");
		SONGHARD.put("王妃", "b72");
		SONGHARD.put("忘忧草", "b73");
		SONGHARD.put("稳稳地幸福", "b74");
		SONGHARD.put("我的未来不是梦", "b75");
		SONGHARD.put("我是一只鱼", "b76");
		SONGHARD.put("我要快乐", "b77");
		SONGHARD.put("我只在乎你", "b78");
		SONGHARD.put("舞娘", "b79");
		SONGHARD.put("下雨天", "b80");
		SONGHARD.put("香草吧噗", "b81");
		SONGHARD.put("想唱就唱", "b82");
		SONGHARD.put("向左走向右走", "b83");
		SONGHARD.put("心如刀割", "b84");
		SONGHARD.put("心语心愿", "b85");
		SONGHARD.put("雪人", "b86");
		SONGHARD.put("一剪梅", "b87");
		SONGHARD.put("一生有你", "b88");
		SONGHARD.put("一首简单的歌", "b89");
		SONGHARD.put("一眼万年", "b90");
		SONGHARD.put("因为爱情", "b91");
		SONGHARD.put("有没有一首歌会让你想起我", "b92");
		SONGHARD.put("遇上爱", "b93");
		SONGHARD.put("真英雄", "b94");
		SONGHARD.put("拯救", "b95");
		SONGHARD.put("知道不知道", "b96");
		SONGHARD.put("至少还有你", "b97");
		SONGHARD.put("中国人", "b98");
		SONGHARD.put("中国民谣", "b99");
		// Last entry: SONGHARD holds 100 distinct titles, coded b1 through b100, with no key
		// repeated inside this map.
		SONGHARD.put("最初的梦想", "b100");
	}
}
