/*
 * A RelativeLayout that inflates custom_jnk_introduce into itself and fills its three text views.
 * setTitle takes its arguments in the order zhaosheng, introduce, title, which differs from the
 * field order.
 */
package cn.zenbelix.yy.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenbelix.yy.R;

public class JnkIntroduceLayout extends RelativeLayout {

    private TextView tv_introduce, tv_zhaosheng, tv_title;

    public JnkIntroduceLayout(Context context) {
        super(context);
        // Passing this as root attaches the inflated children directly, so the findViewById calls
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.custom_jnk_introduce, this);

        tv_introduce = (TextView) findViewById(R.id.custom_jnk_introduce_tv_introduce);
        tv_zhaosheng = (TextView) findViewById(R.id.custom_jnk_introduce_tv_zhaosheng);
        tv_title = (TextView) findViewById(R.id.custom_jnk_introduce_tv_title);

    }


    public void setTitle(String zhaosheng, String introduce, String title) {
        tv_introduce.setText(introduce);
        tv_zhaosheng.setText(zhaosheng);
        tv_title.setText(title);
    }
}
