/*
 * ArrayAdapter that draws each push message as a card built entirely in code. The card has a
 * nine-patch background from an asset, an icon decoded from a file path stored on the message, two
 * single-line texts beside the icon, and a bottom row with three star images on the left and an
 * empty text view on the right. getView uses only the item at the given position and the stored
 * context. Asset names and one error text come from z, which the static block fills.
 */
package cn.jpush.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.data.l;
import cn.jpush.android.util.a;
import cn.jpush.android.util.x;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class f extends ArrayAdapter<cn.jpush.android.data.d>
{
    private static final String z[];
    /**
     * Supplies every view, asset and resource lookup in getView. It is set from the constructor
     * argument.
     */
    private Context a_4;

    public f(Context context, int resourceId, List<cn.jpush.android.data.d> objects)
    {
        // 0x80000000 is passed instead of resourceId. getView never calls the superclass version,
        // so this class inflates no resource for its rows.
        super(context, 0x80000000, objects);
        a_4 = null;
        a_4 = context;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Each row is built anew for its message: a recycled row still shows another message.
        {
            cn.jpush.android.data.d message = getItem(position);
            // One value serves all four paddings of the inner column.
            int paddingSize = a.a(a_4, 5F);
            
            FrameLayout frameLayout = new FrameLayout(a_4);
            LinearLayout verticalLinerLayout = new LinearLayout(a_4);
            verticalLinerLayout.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
            verticalLinerLayout.setOrientation(LinearLayout.VERTICAL);
                
            InputStream inputStream;
            
            try {
            	// z[2] names the background asset. An IOException on open or close is swallowed,
            	// and the card is then drawn without a background.
            	inputStream =  a_4.getResources().getAssets().open(z[2]);
            	Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            	// A null decode raises a RuntimeException with text z[0]. Because this is not an
            	// IOException, it propagates out of getView.
            	if (bitmap == null){
            		throw new RuntimeException(z[0]);
            	}
            	// The stretch data is read from the decoded bitmap itself and passed with it to
            	// NinePatch.
            	byte[] chunk = bitmap.getNinePatchChunk();
            	NinePatch ninePatch = new NinePatch(bitmap, chunk, null);
            	NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(a_4.getResources(), ninePatch);
            	frameLayout.setBackgroundDrawable(ninePatchDrawable);
            	inputStream.close();
            } catch (IOException e) {            	
            }
            
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout horizonLinerLayout = new LinearLayout(a_4);
            horizonLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
            verticalLinerLayout.addView(horizonLinerLayout, linearParams);
            ImageView imageView = new ImageView(a_4);
            // The green shows only when no bitmap gets set, which happens when the file decode
            // below returns null.
            imageView.setBackgroundColor(Color.GREEN);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Every item must be an l, or this cast throws ClassCastException. ad.l is read as a
            // file path.
            String pictureByteCode = ((l)message).ad.l;
            // decodeFile returns null for a missing or undecodable file, which leaves the icon
            // empty.
            Bitmap bitmap = BitmapFactory.decodeFile(pictureByteCode); 
            if (null != bitmap){
            	imageView.setImageBitmap(bitmap);
            }
            // One value sets both width and height, so the icon is square.
            int picIconSize = a.a(a_4, 45F);
            LinearLayout.LayoutParams linearParams01 = new LinearLayout.LayoutParams(picIconSize, picIconSize);
            horizonLinerLayout.addView(imageView, linearParams01);
            LinearLayout verticalLinearLayout01 = new LinearLayout(a_4);
            verticalLinearLayout01.setOrientation(LinearLayout.VERTICAL);
            TextView titleTextView = new TextView(a_4);
            titleTextView.setTextSize(22F);
            titleTextView.setSingleLine();
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
            titleTextView.setText(message.c);
            verticalLinearLayout01.addView(titleTextView);
            TextView infoTextView = new TextView(a_4);
            infoTextView.setSingleLine();
            infoTextView.setEllipsize(TextUtils.TruncateAt.END);
            infoTextView.setText(message.c);
            verticalLinearLayout01.addView(infoTextView);
            
            LinearLayout.LayoutParams linearParams02 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 16 is Gravity.CENTER_VERTICAL, which centres the text column against the icon.
            linearParams02.gravity = 16;
            linearParams02.leftMargin = a.a(a_4, 5F);
            linearParams02.rightMargin = a.a(a_4, 5F);
            horizonLinerLayout.addView(verticalLinearLayout01, linearParams02);
            
            RelativeLayout relativeLayout = new RelativeLayout(a_4);
            int iconSize = a.a(a_4, 18F);
            LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(iconSize, iconSize);
            LinearLayout starLinearLayout = new LinearLayout(a_4);
            starLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            
            // For each row, asset z[1] is opened and decoded three times, once per star. A failed
            // open logs through x.f() and still adds an empty ImageView.
            for(int i = 0; i < 3; i++)
            {
                ImageView starAv = new ImageView(a_4);
                try {
                	Bitmap starBitmap;
                	starBitmap = BitmapFactory.decodeStream(a_4.getAssets().open(z[1]));
                	starAv.setImageBitmap(starBitmap);
                } catch(IOException ioexception)
                {
                    f.class.getSimpleName();
                    ioexception.getMessage();
                    x.f();
                }
                // All three stars share linearParams1, so each gets the same fixed square size.
                starLinearLayout.addView(starAv, linearParams1);
            }
            RelativeLayout.LayoutParams linearParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Rules 9 and 15 are ALIGN_PARENT_LEFT and CENTER_VERTICAL, and -1 is
            // RelativeLayout.TRUE, so the stars sit at the left edge.
            linearParams2.addRule(9, -1);
            linearParams2.addRule(15, -1);
            relativeLayout.addView(starLinearLayout, linearParams2);
            
            RelativeLayout.LayoutParams linearParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Rules 11 and 15 pin the text view to the right edge, vertically centred.
            linearParams3.addRule(11, -1);
            linearParams3.addRule(15, -1);
            TextView timeTxv = new TextView(a_4);
            relativeLayout.addView(timeTxv, linearParams3);
            
            // -1 is MATCH_PARENT, so the bottom row spans the full width and the left and right
            // rules stay apart.
            LinearLayout.LayoutParams linearParams4 = new LinearLayout.LayoutParams(-1, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams4.topMargin = a.a(a_4, 5F);
            verticalLinerLayout.addView(relativeLayout, linearParams4);
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(-1, FrameLayout.LayoutParams.WRAP_CONTENT);
            // 17 is Gravity.CENTER, and the -1 width fills the frame.
            frameLayoutParams.gravity = 17;
            frameLayoutParams.topMargin = a.a(a_4, 2F);
            // The chained assignment copies the top margin to the other three sides, giving an
            // even border.
            frameLayoutParams.bottomMargin = frameLayoutParams.rightMargin = frameLayoutParams.leftMargin = frameLayoutParams.topMargin;
            frameLayout.addView(verticalLinerLayout, frameLayoutParams);
            convertView = frameLayout;
        }
        return convertView;
    }

    static 
    {
        String encoded[] = {
            "", "", ""
        };
        // Each entry is XOR-decoded with a five-value repeating key.
        for (int entry = 0; entry < encoded.length; entry++)
        {
            char chars[] = encoded[entry].toCharArray();
            int index = 0;
            do
            {
                int key;
                switch (index % 5)
                {
                case 0:
                    key = 42;
                    break;

                case 1:
                    key = 59;
                    break;

                case 2:
                    key = 127;
                    break;

                case 3:
                    key = 57;
                    break;

                default:
                    key = 109;
                    break;
                }
                chars[index] = (char)(key ^ chars[index]);
                index++;
            } while (index < chars.length);
            // z receives the array only after all three entries have been processed.
            encoded[entry] = (new String(chars)).intern();
        }
        z = encoded;
    }
}
