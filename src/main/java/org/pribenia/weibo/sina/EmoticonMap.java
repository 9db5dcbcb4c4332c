/*
 * Fixed table from emoticon codes, written with their square brackets as they appear in post text,
 * to drawable resource ids. The constructor fills all 62 entries once, and EmoticonLookup keeps
 * one static instance and turns a missing key into 0.
 */
package org.pribenia.weibo.sina;

import java.util.HashMap;

import org.pribenia.lightwb.R;

/**
 * Keys are exact and case-sensitive, brackets included: getResId("[ok]") finds h_ok, while "ok" or
 * "[OK]" returns 0 because neither key exists.
 */
final class EmoticonMap extends HashMap<String, Integer> {

        /**
         * Package-private, so outside code reaches the table only through EmoticonLookup;
         * super.put writes straight into HashMap, and every key here is distinct, so no entry
         * overwrites another.
         */
        EmoticonMap() {
        // First group: 52 face codes mapped to d_ prefixed drawables.
        super.put("[哈哈]", R.drawable.d_haha); 
        super.put("[花心]", R.drawable.d_huaxin); 
        super.put("[爱你]", R.drawable.d_aini); 
        super.put("[拜拜]", R.drawable.d_baibai); 
        super.put("[悲伤]", R.drawable.d_beishang); 
        super.put("[鄙视]", R.drawable.d_bishi); 
        super.put("[闭嘴]", R.drawable.d_bizui); 
        super.put("[馋嘴]", R.drawable.d_chanzui); 
        super.put("[吃惊]", R.drawable.d_chijing); 
        super.put("[打哈气]", R.drawable.d_dahaqi); 
        super.put("[打脸]", R.drawable.d_dalian); 
        super.put("[顶]", R.drawable.d_ding); 
        super.put("[感冒]", R.drawable.d_ganmao); 
        super.put("[鼓掌]", R.drawable.d_guzhang); 
        super.put("[害羞]", R.drawable.d_haixiu); 
        super.put("[汗]", R.drawable.d_han); 
        super.put("[呵呵]", R.drawable.d_hehe); 
        super.put("[黑线]", R.drawable.d_heixian); 
        super.put("[哼]", R.drawable.d_heng); 
        super.put("[挤眼]", R.drawable.d_jiyan); 
        super.put("[可爱]", R.drawable.d_keai); 
        super.put("[可怜]", R.drawable.d_kelian); 
        super.put("[酷]", R.drawable.d_ku); 
        super.put("[困]", R.drawable.d_kun); 
        super.put("[懒得理你]", R.drawable.d_landelini); 
        super.put("[泪]", R.drawable.d_lei); 
        super.put("[怒]", R.drawable.d_nu); 
        super.put("[怒骂]", R.drawable.d_numa); 
        super.put("[钱]", R.drawable.d_qian); 
        super.put("[亲亲]", R.drawable.d_qinqin); 
        super.put("[傻眼]", R.drawable.d_shayan); 
        super.put("[生病]", R.drawable.d_shengbing); 
        super.put("[失望]", R.drawable.d_shiwang); 
        super.put("[衰]", R.drawable.d_shuai); 
        super.put("[睡觉]", R.drawable.d_shuijiao); 
        super.put("[思考]", R.drawable.d_sikao); 
        super.put("[太开心]", R.drawable.d_taikaixin); 
        super.put("[偷笑]", R.drawable.d_touxiao); 
        super.put("[吐]", R.drawable.d_tu); 
        super.put("[挖鼻屎]", R.drawable.d_wabishi); 
        super.put("[委屈]", R.drawable.d_weiqu); 
        // Keys may mix scripts, as this one does, so callers must match the full token character
        // for character.
        super.put("[笑cry]", R.drawable.d_xiaoku); 
        super.put("[嘻嘻]", R.drawable.d_xixi);
        super.put("[嘘]", R.drawable.d_xu);
        super.put("[阴险]", R.drawable.d_yinxian);
        super.put("[疑问]", R.drawable.d_yiwen);
        super.put("[右哼哼]", R.drawable.d_youhengheng);
        super.put("[晕]", R.drawable.d_yun);
        super.put("[抓狂]", R.drawable.d_zhuakuang);
        super.put("[猪头]", R.drawable.d_zhutou);
        super.put("[最右]", R.drawable.d_zuiyou);
        super.put("[左哼哼]", R.drawable.d_zuohengheng);
        
        // Second group: 10 codes mapped to h_ prefixed drawables; "[haha]" here is a separate key
        // from the similar face code in the first group, so each resolves on its own.
        super.put("[不要]", R.drawable.h_buyao); 
        super.put("[good]", R.drawable.h_good); 
        super.put("[haha]", R.drawable.h_haha); 
        super.put("[来]", R.drawable.h_lai); 
        super.put("[ok]", R.drawable.h_ok); 
        super.put("[弱]", R.drawable.h_ruo); 
        super.put("[握手]", R.drawable.h_woshou); 
        super.put("[耶]", R.drawable.h_ye); 
        super.put("[赞]", R.drawable.h_zan); 
        super.put("[作揖]", R.drawable.h_zuoyi); 
        }
    }
