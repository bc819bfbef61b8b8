/*
 * Shows a fixed company description on the about screen, converting its full-width characters to
 * half-width before display.
 */
package cn.zenbelix.yy;

import android.os.Bundle;
import android.widget.TextView;

public class AboutActivity extends BaseActivity{

	// 文案 
	private String wenan="\t\t示例网络公司是一家移动互联新技术企业，成长于上海科技创业中心，" +
			"我们只专注于3-6岁的学前儿童，通过建设移动互联家园平台、亲子活动品牌、学前教育平台" +
			"于一体的O2O（线上线下互动）平台，让幼儿园和家长实现无缝沟通，为儿童和家长提供丰富、" +
			"有益的亲子活动，示例网络，中国第一家完整的3-6岁学前儿童垂直服务平台。" +
			"公司成员来自于知名的互联网公司以及多年从事学前儿童领域的业内资深人士，在互联网创新、" +
			"学前儿童教育、儿童亲子活动指导等方面有着丰富的专业经验。我们团队的愿景是“让孩子更快乐地成长”。";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_about);
		setBaseTitleById(R.string.str_about);
		TextView tv_wenan=(TextView)findViewById(R.id.tv_wenan);
		tv_wenan.setText(ToDBC(wenan));
	}

	/**
	 * 全角转换为半角
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// Full-width ASCII forms 65281 to 65374 move down by 65248 onto 33 to 126, so the
			// text's '（' (65288) becomes '(' (40). The ideographic space 12288 was mapped to 32
			// above, and curly quotes fall outside the range and stay unchanged.
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	
}
