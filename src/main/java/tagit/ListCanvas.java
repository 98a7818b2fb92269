package tagit;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ListCanvas extends Canvas
implements CommandListener
{
    protected int canvasHeight,canvasWidth;
    protected int currentIndex = 0;
    protected int lineSpacing;
    protected int gapSize=0;
    protected int visibleCount;    
    protected int mode;//grouping mode used by removeItem
    protected int totalHeight=0;
    protected Vector items; //stores the list items
    protected Vector selectedItems; //stores selected items

    public ListCanvas(){
        super();
        try
        {
            items = new Vector();
            selectedItems = new Vector();

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }
    /*
    * Method to reset the vectors
    */
    public void clearItems(){
        items.removeAllElements();
        selectedItems.removeAllElements();
    }
    /*
    Updates the canvas size.
    */
    public void updateSize(){
        canvasHeight = getHeight();
        canvasWidth = getWidth();
    }
    public void layoutItems(boolean jump)
    {
        //Store the height and width of this canvas
        canvasHeight = getHeight();
        canvasWidth = getWidth();
        lineSpacing=10;
        //The following segment of code will place the items properly
        //totalHeight,lineSpacing,gapSize,visibleCount
        ListItem li;
        totalHeight=0;
        for(Enumeration e = selectedItems.elements();e.hasMoreElements();){
            li=(ListItem)e.nextElement();
            totalHeight+=li.getImage().getHeight();
        }
        //Extra space added to each line
        int extraSpace = totalHeight / lineSpacing / 10;

        //now the number of visibleItems computed is
        visibleCount = (canvasHeight/(((ListItem)selectedItems.elementAt(0)).getImage().getHeight()+extraSpace)); //<---based on initial assumption that each element has same height
        currentIndex=0;
        //The gap to be given between the items is
        if(jump){
            // For example, a 300 px canvas with totalHeight 200 gives (300-200)/12 = 8 px; the gap
            // is negative when the items are taller than the canvas.
            gapSize=(canvasHeight-totalHeight)/(lineSpacing+2);
        }
        else
            gapSize=0;
    }
    /*
    Hook for subclasses; does nothing by default.
    */
    public void onChanged(){
    }
    /*
    This method sets the mode of operation of the canvas.
    */
    public void setMode(int x)
    {
        mode = x;
    }
    /*
    This method removes the item with the given label.
    */
    public void removeItem(String ac){
        ListItem pre = new ListItem(null,0,0);
        ListItem temp = new ListItem(null,0,0);
        int n = selectedItems.size();
        int j=0;
        //Delete the image from this position
        //All items below have to move upwards
        for(Enumeration e = selectedItems.elements();e.hasMoreElements();){
            pre = (ListItem)e.nextElement();
            // An item with no label throws NullPointerException here; only the first matching item
            // is removed.
            if(pre.getLabel().compareTo(ac)==0)
            {
                temp = new ListItem(null,0,0);
                if(mode==1)
                {

                    // Each later item takes the position and length of the one before it, so the
                    // list closes up over the removed slot; in any other mode nothing is removed.
                    for(int i=j+1;i<n;++i)
                    {
                        temp = (ListItem)(selectedItems.elementAt(i));//Store i item
                        ListItem x = new ListItem(temp.getImage(),temp.getPosition(),temp.getLength());
                        temp.setPosition(pre.getPosition());
                        temp.setLength(pre.getLength());
                        selectedItems.setElementAt(temp,i);
                        pre = x;
                    }

                    // The removal happens after the loop has broken out of the Enumeration, so the
                    // enumeration is never advanced over a changed vector.
                    selectedItems.removeElementAt(j); 
                }
                break;
            }
            ++j;
        }
    }    
    /*
    Does nothing by default.
    */
    public void commandAction ( Command command, Displayable d ) {}    
    /*
    This class is used as the storage element for the items that are 
    stored in the vectors.
    */
    protected class ListItem{

        private Image image;
        private Image selectedImage;
        private int position,length;
        private String label;

        public ListItem(Image img,int pos,int len){
            image = img;
            position = pos;
            length = len;
        }
        public void setSelectedImage(Image image_){
            selectedImage = image_;
        }
        public Image getSelectedImage(){
            return selectedImage;
        }
        public Image getImage(){
            return image;
        }
        public void setLabel(String label_){
            label = label_;
        }
        public String getLabel(){
            return label;
        }
        public int getPosition(){
            return position;
        }
        public int getLength(){
            return length;
        }
        public void setPosition(int pos){
            position = pos;
        }
        public void setLength(int len){
            length = len;
        }

    }
    public void paint(Graphics g){
    }
}
