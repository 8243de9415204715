package com.elvator.haoyoujied.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.elvator.haoyoujie.ui.R;

/**
 * The faces (表情) a text can carry: a default face is written "/name" (for example "/微笑") and
 * shown as its picture; a text face is plain text put into the message as it is.
 */
public class TextUtil {
	/**
	 * FACE_NAMES and FACE_IDS must stay the same length and order: the i-th name belongs to the
	 * i-th picture (105 each). A longer name list makes the static block throw.
	 */
	private static final String[] FACE_NAMES = { "微笑", "撇嘴", "色", "发呆", "得意", "流泪", "害羞", "闭嘴", "睡", "大哭",
			"尴尬", "发怒", "调皮", "呲牙", "惊讶", "难过", "酷", "冷汗", "抓狂", "吐",
			"偷笑", "可爱", "白眼", "傲慢", "饥饿", "困", "惊恐", "流汗", "憨笑", "大兵",
			"奋斗", "咒骂", "疑问", "嘘", "晕", "折磨", "衰", "骷髅", "敲打", "再见",
			"擦汗", "抠鼻", "鼓掌", "糗大了", "坏笑", "左哼哼", "右哼哼", "哈欠", "鄙视", "委屈",
			"快哭了", "阴险", "亲亲", "吓", "可怜", "菜刀", "西瓜", "啤酒", "篮球", "乒乓",
			"咖啡", "饭", "猪头", "玫瑰", "凋谢", "示爱", "爱心", "心碎", "蛋糕", "闪电",
			"炸弹", "刀", "足球", "瓢虫", "便便", "月亮", "太阳", "礼物", "拥抱", "强",
			"弱", "握手", "胜利", "抱拳", "勾引", "拳头", "差劲", "爱你", "NO", "OK",
			"爱情", "飞吻", "跳跳", "发抖", "怄火", "转圈", "磕头", "回头", "跳绳", "挥手",
			"激动", "街舞", "献吻", "左太极", "右太极" };
	private static final int[] FACE_IDS = { R.drawable.h001, R.drawable.h002, R.drawable.h003, R.drawable.h004, R.drawable.h005, R.drawable.h006, R.drawable.h007, R.drawable.h008,
			R.drawable.h009, R.drawable.h010, R.drawable.h011, R.drawable.h012, R.drawable.h013, R.drawable.h014, R.drawable.h015, R.drawable.h016,
			R.drawable.h017, R.drawable.h018, R.drawable.h019, R.drawable.h020, R.drawable.h021, R.drawable.h022, R.drawable.h023, R.drawable.h024,
			R.drawable.h025, R.drawable.h026, R.drawable.h027, R.drawable.h028, R.drawable.h029, R.drawable.h030, R.drawable.h031, R.drawable.h032,
			R.drawable.h033, R.drawable.h034, R.drawable.h035, R.drawable.h036, R.drawable.h037, R.drawable.h038, R.drawable.h039, R.drawable.h040,
			R.drawable.h041, R.drawable.h042, R.drawable.h043, R.drawable.h044, R.drawable.h045, R.drawable.h046, R.drawable.h047, R.drawable.h048,
			R.drawable.h049, R.drawable.h050, R.drawable.h051, R.drawable.h052, R.drawable.h053, R.drawable.h054, R.drawable.h055, R.drawable.h056,
			R.drawable.h057, R.drawable.h058, R.drawable.h059, R.drawable.h060, R.drawable.h061, R.drawable.h062, R.drawable.h063, R.drawable.h064,
			R.drawable.h065, R.drawable.h066, R.drawable.h067, R.drawable.h068, R.drawable.h069, R.drawable.h070, R.drawable.h071, R.drawable.h072,
			R.drawable.h073, R.drawable.h074, R.drawable.h075, R.drawable.h076, R.drawable.h077, R.drawable.h078, R.drawable.h079, R.drawable.h080,
			R.drawable.h081, R.drawable.h082, R.drawable.h083, R.drawable.h084, R.drawable.h085, R.drawable.h086, R.drawable.h087, R.drawable.h088,
			R.drawable.h089, R.drawable.h090, R.drawable.h091, R.drawable.h092, R.drawable.h093, R.drawable.h094, R.drawable.h095, R.drawable.h096,
			R.drawable.h097, R.drawable.h098, R.drawable.h099, R.drawable.h100, R.drawable.h101, R.drawable.h102, R.drawable.h103, R.drawable.h104,
			R.drawable.h105 };

	/** Face name (without "/") to its picture, in the order the face panel shows them. */
	public static final Map<String, Integer> faceNameToDrawableId = new LinkedHashMap<String, Integer>();
	/** The picture's id, as text, to the face name. */
	public static final Map<String, String> drawableIdToFaceName = new HashMap<String, String>();
	/** The text faces of the second page of the face panel. */
	public static final List<String> textFace = Arrays.asList("^_^", "^o^", "^_~", "-_-!", "T_T", "o(>_<)o",
			"(*^__^*)", "(^o^)/", "(=^_^=)", "(>_<)", "(-_-)zzz", "o(︶︿︶)o", "(*@ο@*)", "(#‵′)", "╰(*°▽°*)╯",
			"(づ￣ 3￣)づ", "(～￣▽￣)～", "(o゜▽゜)o☆", "┑(￣Д ￣)┍", "(⊙o⊙)", "(ˉ▽ˉ；)...", "(^_^)v", "Orz", "(+﹏+)~");

	static {
		// Both maps are filled once, at class load; the LinkedHashMap keeps the panel's order.
		for (int i = 0; i < FACE_NAMES.length; i++) {
			faceNameToDrawableId.put(FACE_NAMES[i], FACE_IDS[i]);
			// The key is the id as text, the same form buildExpressionsList puts under
			// "drawableId".
			drawableIdToFaceName.put(String.valueOf(FACE_IDS[i]), FACE_NAMES[i]);
		}
	}

	/** The default faces for the face panel: each with "drawable" and "drawableId". */
	public static List<Map<String, Object>> buildExpressionsList(Context context) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Panel order is FACE_IDS order, so position n in this list is the face FACE_NAMES[n].
		for (int id : FACE_IDS) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("drawable", context.getResources().getDrawable(id));
			m.put("drawableId", String.valueOf(id));
			list.add(m);
		}
		return list;
	}

	/** The text faces for the face panel: each with "textface". */
	public static List<Map<String, Object>> buildTextFaceList() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String s : textFace) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("textface", s);
			list.add(m);
		}
		return list;
	}

	/**
	 * Puts the face pictures over the ranges found in the text (RegexUtil.getStartAndEndIndex);
	 * a range that names no face stays text.
	 */
	public static SpannableString decorateFaceInStr(SpannableString spannable,
			List<HashMap<String, Object>> list, Resources resources) {
		// Every range must lie inside this spannable, so the list has to come from the same text.
		for (HashMap<String, Object> m : list) {
			String phrase = (String) m.get("phrase");
			// The first character is taken as the "/" and dropped: "/微笑" looks up "微笑". An empty
			// phrase throws here.
			Integer id = faceNameToDrawableId.get(phrase.substring(1));
			if (id == null) {
				continue;
			}
			Drawable d = resources.getDrawable(id);
			// An ImageSpan draws its drawable within its bounds, which start empty; the picture's
			// own size is used.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			// Ranges are start-inclusive and end-exclusive as Matcher gives them; exclusive on
			// both sides, so text typed at either edge is not taken into the picture.
			spannable.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), (Integer) m.get("startIndex"),
					(Integer) m.get("endIndex"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
