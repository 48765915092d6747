/*
 * Recolours a view tree from theme colours held by a static MyApp instance, which hands them out
 * as hex strings without a leading '#'. viewColorChange loops over one group's direct children and
 * picks a background, text colour or image tint from the group's tag, the child's tag and the
 * child's widget type. checkLayout re-enters it for any child that is itself a ViewGroup, so most
 * branches walk the tree depth first. viewChange handles a single root such as a list row: it
 * applies mid colours to that view and then walks its children the same way. Color.parseColor
 * throws IllegalArgumentException if a stored string is not valid hex.
 */
package com.lanvilio.homeapp;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

public class ColorChange {
	

/**
 * Each colour is fetched through this shared instance at the moment it is applied and is not
 * cached here.
 */
static MyApp session=new MyApp();
	public static void viewColorChange(ViewGroup vg)
	{
		
				       		
			for (int i = 0; i < vg.getChildCount(); i++) 
		       {
		            View child = vg.getChildAt(i);
		            // A child taken from vg has vg itself as its parent, so ptag is the group's
		            // own tag, and every child of one group goes down the same branch below.
		            ViewGroup pv=(ViewGroup) child.getParent();

					Log.d("check","check: "+child.getTag()+" - "+pv.getTag());

		            Object ctag=child.getTag();
		            Object ptag=pv.getTag();

		            // Children of a "background" group get no checkLayout call, so views nested
		            // deeper inside them are not visited.
		            if(ptag!=null && ptag.equals("background"))
		    		{

		    		
		    			// A child tagged "noBGChange" turns white (unless the top colour is white) and
		    			// one tagged "home" takes the mid colour; other children take the top colour.
		    			if(child.getTag()!=null && (child.getTag().equals("home") ||	child.getTag().equals("noBGChange")))
		    			{
		    				if(child.getTag().equals("noBGChange"))
		    				{if(!session.getTopColor().equals("FFFFFF"))
		    					{child.setBackgroundColor(Color.WHITE);
		    					}
		    				}
		    				else if(child.getTag().equals("home"))
		    				{
		    					// parseColor needs the leading '#', so it is prepended to every
		    					// stored colour string.
		    					child.setBackgroundColor(Color.parseColor("#"+session.getMidColor()));
		    				}
		    			}

		    			else
		    			{
		    				///set background
		    				Log.d("color change PV","color change green: "+child.getId()+" - "+child.getTag());

			            	child.setBackgroundColor(Color.parseColor("#"+session.getTopColor()));
		    			}

		    			// Button and ToggleButton are TextView subclasses, so in this chain they
		    			// are handled by the TextView test.
		    			if(child instanceof TextView)
		    			{
		    				TextView tv=(TextView)child;
		    				tv.setTextColor(Color.parseColor("#"+session.getTopText()));


		    			}
		    			else if(child instanceof Button)
		    			{
		    				Button b=(Button)child;
		    				b.setTextColor(Color.parseColor("#"+session.getTopText()));

		    			}
		    			else if(child instanceof ToggleButton)
		    			{
		    			}

			            else if(child instanceof ImageView)
		    			{
			            	ImageView iv=(ImageView)child;
			            	// Zero is a fully transparent ARGB value, which clears any background
			            	// so that only the tint shows.
			            	iv.setBackgroundColor	(0);
			            	iv.setColorFilter(Color.parseColor("#"+session.getTopText()));

		    			}
		    		}
		    		
		    		else if(ptag!=null && ptag.equals("main"))
		    		{

		    			//set background
		    			if(ctag!=null  && !child.getTag().equals("noBGChange"))
		    			{
		    				Log.d("color change","color change green: "+child.getId()+" - "+child.getTag());

		                	child.setBackgroundColor(Color.TRANSPARENT);

		    			}

		    			if(child instanceof TextView)
		    			{
		    				TextView tv=(TextView)child;
		    				tv.setTextColor(Color.parseColor("#"+session.getMidText()));
		            		tv.setBackgroundColor(Color.TRANSPARENT);

		    			}
		    			else if(child instanceof Button)
		    			{
		    				Button b=(Button)child;
		    				b.setTextColor(Color.parseColor("#"+session.getTopText()));
		            		b.setBackgroundColor(Color.TRANSPARENT);

		    			}
			            else if(child instanceof ImageView)
		    			{
			            	ImageView iv=(ImageView)child;
			            	iv.setBackgroundColor	(0);
			            	iv.setColorFilter(Color.parseColor("#"+session.getMidText()));

		    			}
		            	
		               checkLayout(child);
		    			
		    		}
		    		
		    		else if(ptag!=null && ptag.equals("home"))
		    		{
		    			//set background
		    			if(ctag!=null && !child.getTag().equals("noBGChange"))
		    			{
		    				Log.d("color change","color change green: "+child.getId()+" - "+child.getTag());

		    				child.setBackgroundColor(Color.parseColor("#"+session.getMidText()));
		    			}

		    			else if(child instanceof Spinner)
		    			{
		    			}

		    			else
		    			{
		    				if(child.getTag()==null || !child.getTag().equals("noBGChange"))
		    				{
		    					Log.d("no color change","no color change blue: "+child.getId()+" - "+child.getTag());

		    					child.setBackgroundColor(Color.parseColor("#"+session.getMidColor()));
		    				}



			            	if(child instanceof TextView)
			    			{
			    				TextView tv=(TextView)child;
			    				tv.setTextColor(Color.parseColor("#"+session.getMidText()));
			            		tv.setBackgroundColor(Color.TRANSPARENT);

			    			}
			    			else if(child instanceof Button)
			    			{
			    				Button b=(Button)child;
			    				b.setTextColor(Color.parseColor("#"+session.getTopText()));
			            		b.setBackgroundColor(Color.TRANSPARENT);

			    			}
				            else if(child instanceof ImageView)
			    			{
				            	ImageView iv=(ImageView)child;
				            	iv.setBackgroundColor	(0);
				            	iv.setColorFilter(Color.parseColor("#"+session.getMidText()));

			    			}
		    			}
		    			
		               checkLayout(child);
		    			
		    		}


		    		else if(ptag!=null && ptag.equals("row"))
		    		{

		    			//set background
		    			if(ctag!=null  && !child.getTag().equals("noBGChange"))
		    			{
		    				Log.d("color change","color change green: "+child.getId()+" - "+child.getTag());

		                	child.setBackgroundColor(Color.parseColor("#"+session.getMidColor()));

		    			}

		    			if(child instanceof TextView)
		    			{
		    				TextView tv=(TextView)child;
		    				tv.setTextColor(Color.parseColor("#"+session.getMidText()));
		    				tv.setBackgroundColor(Color.parseColor("#"+session.getMidColor()));

		    			}
		    			else if(child instanceof Button)
		    			{
		    				Button b=(Button)child;
		    				b.setTextColor(Color.parseColor("#"+session.getMidText()));
		    				b.setBackgroundColor(Color.TRANSPARENT);

		    			}
		    			else if(child instanceof ToggleButton)
		    			{

		    			}
			            else if(child instanceof ImageView)
		    			{
			            	ImageView iv=(ImageView)child;
			            	iv.setBackgroundColor	(0);
			            	iv.setColorFilter(Color.parseColor("#"+session.getMidText()));

		    			}
		            	
		    			checkLayout(child);

		    			
		    		}

		    		else if(ptag!=null && ptag.equals("noBGChange"))
		    		{
		    			if(ctag!=null  && !child.getTag().equals("noBGChange"))
		    			{
		    				Log.d("color change","color change green: "+child.getId()+" - "+child.getTag());
		    			}

		    			else if(child.getTag()==null)
		    			{
		    				Log.d("no color change","no color change blue: "+child.getId()+" - "+child.getTag());

		    				if(child instanceof TextView)
			            	{TextView tv=(TextView)child;
				    		tv.setTextColor(Color.parseColor("#"+session.getTopText()));
			            	}

			            	else if(child instanceof Button)
			            	{Button b=(Button)child;
			    			b.setTextColor(Color.parseColor("#"+session.getTopText()));
			            	}

			            	else if(child instanceof ToggleButton)
			            	{
			            	}
		    			}

		    			else if(child.getTag().equals("noBGChange"))
		    			{
		    				if(child instanceof TextView)
			            	{
			            	}
		    				else if(child instanceof Button)
			            	{Button b=(Button)child;
			    			b.setTextColor(Color.parseColor("#"+session.getTopText()));
			            	}
		    				else if(child instanceof ToggleButton)
			            	{
			            	}
		    				else if(child instanceof ImageView)
		        			{
		        			}
		    			}
		    					    			
		    					    			

		    			checkLayout(child);
		    		}

		    		
		    		else//not my parents
		    		{
		    		
		    			//set background
		    			if(ctag!=null && ctag.equals("background"))
		    			{
		    				Log.d("color change","color change green: "+child.getId()+" - "+child.getTag());

		    				// A child tagged "background" takes the top colour and, if it shows
		    				// text, the top text colour.
		    				child.setBackgroundColor(Color.parseColor("#"+session.getTopColor()));

		    				if(child instanceof TextView)
			    			{
			    				TextView tv=(TextView)child;
			    				tv.setTextColor(Color.parseColor("#"+session.getTopText()));
			    			}
		    			}
		    			
		    			else
		    			{
		    				// Untagged children get the top colour, "main" the mid colour and
		    				// "home" the top colour; other tags keep their background. A TextView
		    				// is then given the mid colour anyway, so an untagged TextView ends
		    				// with a mid colour background, not a top one.
		    				if(child.getTag()==null)
		    				{Log.d("no color change","no color change blue: "+child.getId()+" - "+child.getTag());

		    				child.setBackgroundColor(Color.parseColor("#"+session.getTopColor()));
		    				}
		    				else if(!child.getTag().equals("noBGChange"))
		    				{
		    					if(child.getTag().equals("main"))
		    					{
		    						child.setBackgroundColor(Color.parseColor("#"+session.getMidColor()));
		    					}
		    					else if(child.getTag().equals("home"))
		    					{

		    						child.setBackgroundColor(Color.parseColor("#"+session.getTopColor()));
		    					}
		    				}

		    				if(child instanceof TextView)
			            	{
		    					TextView tv=(TextView)child;
			    				tv.setTextColor(Color.parseColor("#"+session.getMidText()));
			                	tv.setBackgroundColor(Color.parseColor("#"+session.getMidColor()));
			            	}

			            	else if(child instanceof Button)
			            	{
			            		Button b=(Button)child;
			    				b.setTextColor(Color.parseColor("#"+session.getTopText()));
			                	b.setBackgroundColor(Color.TRANSPARENT);
			            	}


		    				else if(child instanceof ToggleButton)
			            	{
			            	}

				            else if(child instanceof ImageView )
			    			{
				            	
				            	// Icons tagged "noBGChange" are left untouched. For example, an
				            	// ImageView tagged "row" gets a mid text tint on a mid colour
				            	// background, and any other icon gets the tint on a transparent
				            	// background.
				            	if(ctag==null || !ctag.equals("noBGChange"))
				            	{
				            	ImageView iv=(ImageView)child;
				            	
				            	iv.setColorFilter(Color.parseColor("#"+session.getMidText()));
				            	
				            		if(ctag!=null && ctag.equals("row"))
				            		{
				            			iv.setBackgroundColor(Color.parseColor("#"+session.getMidColor()));
				            		}
				            		else
				            		{
				            			iv.setBackgroundColor	(0);
				            		}
				            	}

				            	//image icons take the mid text colour
				            	//imageview tagged row - background set to mid colour
				            	//otherwise a transparent background
				            	
			            		
			    			}
		    			
		    				
		    				
		    			}
		               checkLayout(child);
		    			
		    			
		    		} 
		            
		       }
              
	}
	
	
	
	 /**
	  * Recursion step: only ViewGroups are descended into, and each one's own tag then decides how
	  * its children are coloured; depth is bounded only by the tree.
	  */
	 public static void checkLayout(View v)
	    {
	    if (v instanceof ViewGroup)
	    {
	    Log.d("VG", "IS VG");
	    viewColorChange((ViewGroup)v);

	    }	
	    }
	 
	 public static void viewChange(View v)
	 {

		Log.d("check","check: "+v.getTag());

	            // Whatever the tag, the background becomes the mid colour; the three branches
	            // differ only in what they log.
	            if(v.getTag()!=null && !v.getTag().equals("noBGChange"))
		        {
		        	Log.d("color change","color change green: "+v.getId()+" - "+v.getTag());

		        	v.setBackgroundColor(Color.parseColor("#"+session.getMidColor()));

		        }

		        else if(v.getTag()==null)
		        {	Log.d("no color change","no color change blue: "+v.getId()+" - "+v.getTag());

		        	v.setBackgroundColor(Color.parseColor("#"+session.getMidColor()));
		        }

		        else 
		        {

		        	v.setBackgroundColor(Color.parseColor("#"+session.getMidColor()));
		        }
		        
		        // A TextView, Button included, then turns transparent over that mid colour. An
		        // ImageView tagged "noBGChange" keeps the mid background set above but gets no
		        // tint.
		        if(v instanceof TextView)
            	{TextView tv=(TextView)v;
	    		tv.setTextColor(Color.parseColor("#"+session.getMidText()));
                tv.setBackgroundColor(Color.TRANSPARENT);
            	}

            	else if(v instanceof Button)
            	{Button b=(Button)v;
    			b.setTextColor(Color.parseColor("#"+session.getTopText()));
                b.setBackgroundColor(Color.TRANSPARENT);
            	}
            	
	            else if(v instanceof ImageView && (v.getTag()==null || !v.getTag().equals("noBGChange")))
    			{
	            	ImageView iv=(ImageView)v;
	            	iv.setBackgroundColor(Color.parseColor("#"+session.getMidColor()));
	            	iv.setColorFilter(Color.parseColor("#"+session.getMidText()));
	            	
    			}
		
		 // The children are then handled by viewColorChange with this view's tag as their parent
		 // tag. For example, a root tagged "row" gives its TextViews mid colour backgrounds.
		 checkLayout(v);
	 }
}
