/*
 * Turns a list of string maps into list rows, using one layout and one set of keys for each mode
 * chosen at construction. getView fills text views by parsing the map values as HTML and hands
 * image URLs to ImageLoader together with the row's ImageView. The mode is fixed for the adapter's
 * lifetime, so every recycled convertView was built by the same mode and is reused without
 * checking its layout.
 */
package altetix.morotto;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so all adapters share one inflater; each constructor replaces it with one taken from
     * its own activity.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
    /**
     * Holds the image URL of the row being built; it is read only inside getView.
     */
    private String link = null;
    /**
     * getView handles 0, 1, 2, 3, 4 and 8; modes 1 and 3 fill rows the same way.
     */
    private int choose=0;
           
    /**
     * modalita selects the mode. Any other value returns convertView unchanged, which is null on the
     * first request.
     */
    public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d,int modalita) {
        activity = a;
        // Kept by reference, so getCount and getItem follow changes the caller makes to the list.
        data=d;
        choose=modalita;
        // ImageLoader gets the application context, not the activity.
        imageLoader=new ImageLoader(activity.getApplicationContext());
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // The id is the position itself, so it names the same item only while the list order is
        // unchanged.
        return position;
    }
   
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // The mode blocks are separate ifs, not else-ifs; because choose holds a single value, at
        // most one block runs per call.
        if(choose==0) {
        	if(convertView==null) {
        		// Inflated with a null parent, so the list supplies the layout params when the row
        		// is attached.
        		vi = inflater.inflate(R.layout.item_deejay, null);
        	}
        	
        	ImageView image;
        	image=(ImageView)vi.findViewById(R.id.image);
        	
        	TextView text_info_deejay=(TextView)vi.findViewById(R.id.text_info_deejay);
            // A missing or empty value clears the text, so a recycled row keeps nothing of the
            // earlier row.
            if((data.get(position).get("info")!=null)&&(data.get(position).get("info").length()!=0)) text_info_deejay.setText(Html.fromHtml(data.get(position).get("info")));
            else text_info_deejay.setText("");
        	
            TextView text_info_deejay_piccolo=(TextView)vi.findViewById(R.id.text_info_deejay_piccolo);
            if((data.get(position).get("info_deejay_piccolo")!=null)&&(data.get(position).get("info_deejay_piccolo").length()!=0)) text_info_deejay_piccolo.setText(Html.fromHtml(data.get(position).get("info_deejay_piccolo")));
            else text_info_deejay_piccolo.setText("");
        	  
            
            
            // DisplayImage runs on every call, recycled rows included, so a reused view is given
            // the URL for its new position.
            link=data.get(position).get("link_image");
            imageLoader.DisplayImage(link, activity,image);
        }
        
        if((choose==1)||(choose==3)) {
        	if(convertView==null) {
        		vi = inflater.inflate(R.layout.item_news, null);
        	}
        	ImageView image;
        	image=(ImageView)vi.findViewById(R.id.image);     	
            
        	TextView text_titolo=(TextView)vi.findViewById(R.id.text_titolo); // title
            // Reads "titolo" for the title and "info" for the second line, clearing either when
            // its value is missing or empty.
            if((data.get(position).get("titolo")!=null)&&(data.get(position).get("titolo").length()!=0)) text_titolo.setText(Html.fromHtml(data.get(position).get("titolo")));
            else text_titolo.setText("");
            
            TextView text_localita=(TextView)vi.findViewById(R.id.text_localita);
            if((data.get(position).get("info")!=null)&&(data.get(position).get("info").length()!=0)) text_localita.setText(Html.fromHtml(data.get(position).get("info")));
            else text_localita.setText("");
            
       	
            link=data.get(position).get("link_image");
            Log.e("LAZY_LINK",link+"");
            imageLoader.DisplayImage(link, activity, image);
            Log.d("HERE___ok:","lazy");
        }
        
        if(choose==2) {
        	  // Uses the same row layout as modes 1 and 3, but no image is requested.
        	  if(convertView==null) vi = inflater.inflate(R.layout.item_news, null);
        	  
        	  TextView text_titolo=(TextView)vi.findViewById(R.id.text_titolo); // title
              if((data.get(position).get("titolo")!=null)&&(data.get(position).get("titolo").length()!=0)) text_titolo.setText(Html.fromHtml(data.get(position).get("titolo")));
              else text_titolo.setText("");
              
              TextView text_localita=(TextView)vi.findViewById(R.id.text_localita);
          	  if((data.get(position).get("info")!=null)&&(data.get(position).get("info").length()!=0)) text_localita.setText(Html.fromHtml(data.get(position).get("info")));
          	  else text_localita.setText("");
          	  
          	  // no image in this layout: shrink the image slot
          	  ImageView image;
          	  image=(ImageView)vi.findViewById(R.id.image);   
          	  // The width is in pixels and is set on the row's own layout params, so a recycled
          	  // row keeps it.
          	  image.getLayoutParams().width=10;
        }
        
        if(choose==4) {
        	if(convertView==null) {
        		vi = inflater.inflate(R.layout.item_child, null);
        	}
        	
        	TextView text_titolo=(TextView)vi.findViewById(R.id.text_titolo); // title
            // This mode reads upper-case keys: TITOLO, SOTTOTITOLO and PATH_IMAGE.
            if((data.get(position).get("TITOLO")!=null)&&(data.get(position).get("TITOLO").length()!=0)) text_titolo.setText(Html.fromHtml(data.get(position).get("TITOLO")));
            else text_titolo.setText("");
            
            TextView text_sottotitolo=(TextView)vi.findViewById(R.id.text_sottotitolo);
            if((data.get(position).get("SOTTOTITOLO")!=null)&&(data.get(position).get("SOTTOTITOLO").length()!=0)) text_sottotitolo.setText(Html.fromHtml(data.get(position).get("SOTTOTITOLO")));
            else text_sottotitolo.setText("");
            
            ImageView image;
        	// This layout uses a different image id, imageChild, instead of image.
        	image=(ImageView)vi.findViewById(R.id.imageChild);  
        	link=data.get(position).get("PATH_IMAGE");
        	Log.d("LINK IMAGE",link);
        	imageLoader.DisplayImage(link, activity,image);  
        }
        // Builds a bare ImageView in code instead of inflating a layout. It is 200 by 200 pixels,
        // centre-cropped, with 4 pixels of padding; AbsListView.LayoutParams is the params type a
        // list or grid expects for its children.
        if(choose==8) {
            ImageView imageView;
            
            if(convertView==null) {  
                imageView = new ImageView(activity); 
                imageView.setLayoutParams(new AbsListView.LayoutParams(200, 200));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(4, 4, 4, 4);
            } else {
                // In this mode every recycled view is an ImageView made above, so the cast holds.
                imageView = (ImageView) convertView;
            }
            
            link=data.get(position).get("PATH_IMAGE_GALLERY");
            imageLoader.DisplayImage(link, activity, imageView);
            vi=imageView;
        }
        // Modes 0 to 4 return the inflated or recycled row, and mode 8 returns the ImageView.
        return vi;
    }
}
