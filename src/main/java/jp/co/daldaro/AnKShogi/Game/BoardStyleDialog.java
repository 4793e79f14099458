/*
 * Full-screen dialog that lets the player page through the board styles listed by MedalStorage and
 * pick one. selectValue must run first: it loads the allowed style ids into options and shows the
 * one matching the current id. The left and right buttons step through options. Done stores the
 * shown style id in result, and Close stores -1. getResult returns that value.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.daldaro.AnKShogi.MedalStorage;
import jp.co.daldaro.AnKShogi.R;
import jp.co.daldaro.AnKShogi.ShogiUtils;

public class BoardStyleDialog extends Dialog implements View.OnClickListener {
    /**
     * Image resources indexed by style id; each entry of options is used as an index here, so
     * style ids must lie in 0..10.
     */
    public static final int[] backgroundIds = {
        R.drawable.bgselect_01,
        R.drawable.bgselect_02,
        R.drawable.bgselect_03,
        R.drawable.bgselect_04,
        R.drawable.bgselect_05,
        R.drawable.bgselect_06,
        R.drawable.bgselect_07,
        R.drawable.bgselect_08,
        R.drawable.bgselect_01_e,
        R.drawable.bgselect_02_g,
        R.drawable.bgselect_01_e_g
    };

    /**
     * Style ids the player may choose; null until selectValue loads them, so showSelection and
     * updateNavButtons need selectValue first.
     */
    private byte[] options = null;
    private int index = 0;
    /**
     * -1 when nothing was chosen or the dialog was closed; otherwise the chosen style id.
     */
    private int result = -1;

    public BoardStyleDialog(Context context) {
        super(context);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setTitle(R.string.Menu_ChangeStyle);
        setContentView(R.layout.banselect);

        Button backButton = (Button)findViewById(R.id.button_left);
        backButton.setOnClickListener(this);
        Button forwardButton = (Button)findViewById(R.id.button_right);
        forwardButton.setOnClickListener(this);
        Button doneButton = (Button)findViewById(R.id.button_done);
        doneButton.setOnClickListener(this);
        Button closeButton = (Button)findViewById(R.id.button_close);
        closeButton.setOnClickListener(this);
    }

    private void updateNavButtons() {
        Button b = (Button)findViewById(R.id.button_left);
        // Back is disabled at the first option and forward at the last; with a single option, both
        // are off.
        if (index <= 0) {
            b.setEnabled(false);
        }
        else {
            b.setEnabled(true);
        }

        b = (Button)findViewById(R.id.button_right);
        if (index >= (options.length - 1)) {
            b.setEnabled(false);
        }
        else {
            b.setEnabled(true);
        }
    }

    private void showSelection(int select) {
        ShogiUtils.logTrace(toString() + "::setSelect");
        index = select;
        // Out-of-range requests are clamped, e.g. asking for 5 with three options shows index 2.
        if (index < 0) {
            index = 0;
        }
        if (index >= options.length) {
            index = options.length - 1;
        }
        ShogiUtils.logTrace("select = " + index);

        ImageView iv = (ImageView)findViewById(R.id.imageView_ban);
        iv.setImageResource(backgroundIds[options[index]]);
        TextView tv = (TextView)findViewById(R.id.textView_num);
        // One-based counter, e.g. index 1 of 4 reads "2 / 4".
        tv.setText(String.format("%d / %d", index + 1, options.length));

        updateNavButtons();
    }

    public int getResult() {
        return result;
    }

    public void selectValue(int typeId) {
        MedalStorage medal = new MedalStorage();
        medal.readFile(getContext());
        options = medal.getBanTypes();
        int select = 0;
        // If typeId is absent, the first option is shown; if it appears twice, the last match
        // wins.
        for (int i = 0; i < options.length; ++i) {
            if (options[i] == typeId) {
                select = i;
            }
        }
        showSelection(select);
    }

    @Override
    public void onClick(View v) {
        ShogiUtils.logTrace(toString() + "::onClick");
        switch (v.getId()) {
            case R.id.button_right:
                showSelection(index + 1);
                break;
            case R.id.button_left:
                showSelection(index - 1);
                break;
            case R.id.button_done:
                // result holds the style id itself, not its position in options.
                result = options[index];
                dismiss();
                break;
            case R.id.button_close:
                 result = -1;
                 dismiss();
                 break;
        }
    }
}
