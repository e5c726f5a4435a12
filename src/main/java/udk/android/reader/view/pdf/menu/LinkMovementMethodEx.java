/*
 * Replaces link touch handling so that menu spans in a TextView highlight on press and fire on
 * release. onTouchEvent maps the touch into layout coordinates and asks findSpan for a nearby
 * span. It marks that span active on ACTION_DOWN, and on ACTION_UP clicks it only if it is the
 * same span, unhighlighting it 200 ms later. The shared instance from getInstance keeps activeSpan
 * across events.
 */
package udk.android.reader.view.pdf.menu;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import udk.android.util.vo.menu.MenuCommandSpan;

public class LinkMovementMethodEx extends LinkMovementMethod
{
	private static LinkMovementMethodEx instance;
	
	public static LinkMovementMethodEx getInstance()
	{
		if(instance == null) instance = new LinkMovementMethodEx();
		return instance;
	}
	
	private MenuCommandSpan activeSpan;
	
	@Override
	public boolean onTouchEvent(final TextView widget, Spannable buffer, MotionEvent event)
	{
		int action = event.getAction();
		
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)
		{
			// Coordinates are shifted into text-layout space by removing padding and adding the
			// scroll offset.
			int x = (int) event.getX();
			int y = (int) event.getY();

			// 패딩과 스크롤 위치를 보정한다.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();

			// 터치 위치에서 가까운 span을 찾는다.
			final MenuCommandSpan span = findSpan(widget, layout, buffer, x , y);
			
			if(span != null)
			{
				if(action == MotionEvent.ACTION_UP)
				{
					// A release over a different span from the pressed one cancels the press
					// instead of clicking.
					if(span == this.activeSpan)
					{
						span.onClick(widget);

						// 아주 잠시동안 선명한 상태를 유지하려 한다.
						final MenuCommandSpan clickedSpan = span;
						
						widget.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								clickedSpan.setActivated(false);
								widget.invalidate();
							}
						}, 200);
					}
					else if(this.activeSpan != null)
					{
						this.activeSpan.setActivated(false);
					}

					return true;
				}
				else if(action == MotionEvent.ACTION_DOWN)
				{
					this.activeSpan = span;
					span.setActivated(true);
					widget.invalidate();

					return true;
				}
			}
			else
			{
				return true;
			}
		}

		// Every event, including moves and touches away from any span, is reported as handled.
		return true;
	}
	
	//////////////////////////
	
	private MenuCommandSpan findSpan(TextView widget, Layout layout, Spannable buffer, int x, int y)
	{
		int line = layout.getLineForVertical(y);

		int off = layout.getOffsetForHorizontal(line, x);

		// The scan runs toward the longer side of the text. With length 10, offset 3 steps forward
		// through 10, while offset 7 steps back to 0; the first offset that carries a
		// ClickableSpan wins.
		int left = off < widget.length() / 2 ? 1 : -1;

		MenuCommandSpan span = null;

		for(int i=off; i>=0 && i<=widget.length(); i = i + left)
		{
			ClickableSpan[] spans = buffer.getSpans(i, i, ClickableSpan.class);
			
			if(spans != null && spans.length > 0)
			{
				span = (MenuCommandSpan)spans[0];
				break;
			}
		}

		return span;
	}
}
