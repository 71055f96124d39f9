/*
 * Shows the details of one calendar event on the watch as a list. The event comes from the
 * launching intent's EXTRA_DETAIL_INFO extra. On resume, when the widget check reports a start
 * from the widget, the event is instead looked up from an id stored in preferences.
 * createDetailItem turns the event into mListDetailContent, and updateLayout shows the list layout
 * and sends the item count. The host then asks for each item through onRequestListItem, which
 * answers by index from that same list. Item 0 holds date, time and, when present, location and
 * organizer, using one of eight layouts. The following items carry the description text split into
 * display lines. Time- and date-format changes rebuild the list and redraw it.
 */
package com.sonyericsson.extras.liveware.extension.calendar.control.extension;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.calendar.control.CalendarExtensionService;
import com.sonyericsson.extras.liveware.extension.calendar.control.R;
import com.sonyericsson.extras.liveware.extension.calendar.control.controller.ControlManagerSmartWatch2;
import com.sonyericsson.extras.liveware.extension.calendar.control.controller.ManagedControlExtension;
import com.sonyericsson.extras.liveware.extension.calendar.control.events.CalendarControlEvent;
import com.sonyericsson.extras.liveware.extension.calendar.control.listener.ICalendarListener;
import com.sonyericsson.extras.liveware.extension.calendar.control.util.CalendarUtil;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Control extension for displaying the details of a calendar event.
 *
 */
public class DetailControlExtension extends ManagedControlExtension implements ICalendarListener {

    /**
     * Intent's extra information to extension
     */
    public static final String EXTRA_DETAIL_INFO = "EXTRA_INITIAL_POSITION";

    /**
     * The handler
     */
    protected Handler mHandler = null;

    /**
     * List of details for selected event.
     */
    private List<ControlListItem> mListDetailContent = null;

    /**
     * Selected calendar event.
     */
    private CalendarControlEvent mSelectedCalendarEvent;

    /**
     * Constructor. Creates detail list based on selected event.
     *
     * @param context The context.
     * @param hostAppPackageName Package name of host application.
     * @param controlManager The control manager.
     * @param intent The intent.
     */
    public DetailControlExtension(Context context, String hostAppPackageName,
            ControlManagerSmartWatch2 controlManager, Intent intent) {
        super(context, hostAppPackageName, controlManager,
                intent, DetailControlExtension.class.getName());

        mHandler = mControlManager.getHandler();
	        try {                        
			// getSerializableExtra returns null when the extra is absent. An extra of another type
			// throws ClassCastException, which is caught here, leaving mSelectedCalendarEvent
			// null. In both cases createDetailItem then sets the list to null.
			mSelectedCalendarEvent = (CalendarControlEvent) intent.getSerializableExtra(EXTRA_DETAIL_INFO);
			if (mSelectedCalendarEvent != null){
				Log.d("CalendarExtension", "TITLE:"+mSelectedCalendarEvent.getTitle());
			}
			else{
				Log.d("CalendarExtension", "mSelectedCalendarEvent == null");
			}
        } catch (ClassCastException e) {
            Log.d("CalendarExtension", "", e);
        }
        
        // Built in the constructor so the list exists before the first onResume calls
        // updateLayout.
        createDetailItem();

    }

    @Override
    public void onResume() {
        // When the check returns true, the layout is drawn later by the query callback in
        // checkIfStartedFromWidget rather than here.
        if (!checkIfStartedFromWidget()) {
            updateLayout();
        }
    }

    /**
     * Show detail layout as long as the detail list is not null.
     */
    private void updateLayout() {
        Log.d("CalendarExtension", "onResume");
        // The layout must be shown before the list count is sent. With a null list only the empty
        // layout appears and the host requests no items.
        showLayout(R.layout.layout_detail_list, null);

        if (mListDetailContent != null) {
            // The count tells the host how many positions to request. Example: an event with
            // location, organizer and a description of 3 non-blank lines gives 1 summary item +
            // header + 3 lines + spacer = 6.
            sendListCount(R.id.detail_list, mListDetailContent.size());
            if (mSelectedCalendarEvent != null) {
                sendText(R.id.detail_title, mSelectedCalendarEvent.getTitle());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onChangedCalendarContent() {
    }

    @Override
    public void onChangedTimeFormat() {
        // Date and time strings are formatted when the items are built, so a format change needs a
        // full rebuild before the redraw.
        createDetailItem();
        updateLayout();
    }

    @Override
    public void onChangedDateFormat() {
        createDetailItem();
        updateLayout();
    }

    @Override
    public void onKey(int action, int keyCode, long timeStamp) {
        super.onKey(action, keyCode, timeStamp);

        if (action == 1) {
            // Show the menu when one of the menu keys is released
            if (keyCode == 8 || keyCode == 4) {
                // The menu is sent only after the super call has handled the key.
                showMenu(getMenuDetails());
            }
        }
    }

    @Override
    public void onMenuItemSelected(int menuItem) {
        super.onMenuItemSelected(menuItem);

        // Every menu selection opens the currently selected event, since the menu holds a single
        // item.
        CalendarUtil.viewEventOnCalendar(mContext, mSelectedCalendarEvent);
    }

    /**
     * Returns the menu details. The only menu item is view in phone.
     * 
     * @return the menu details.
     */
    private Bundle[] getMenuDetails() {
        Bundle[] layoutData = {new Bundle()};
        layoutData[0].putInt("menuItemId", 0);
        layoutData[0].putString("menuItemIcon",
                ExtensionUtils.getUriString(mContext, R.drawable.actions_view_in_phone_icon));
        return layoutData;
    }

    @Override
    public void onRequestListItem(int layoutReference, int listItemPosition) {
        Log.d("CalendarExtension", "onRequestListItem() - position " + listItemPosition);
        // A reference or position of -1 carries no usable request, so nothing is sent.
        if (layoutReference == -1 || listItemPosition == -1) {
            return;
        }

        if (layoutReference == R.id.detail_list) {
            // The position is used directly as a list index. This works because createDetailItem
            // gives items positions 0, 1, 2… in the order they are added.
            ControlListItem listItem = getControlListItem(listItemPosition);
            if (listItem != null) {
                // ListItem is valid data, send it to accessory
                sendListItem(listItem);
            }
        }
    }

    @Override
    public void onListItemSelected(ControlListItem listItem) {

    }

    @Override
    public void onListItemClick(ControlListItem listItem, int clickType, int itemLayoutReference) {
        Log.d("CalendarExtension", "Item clicked. Position " + listItem.listItemPosition
                + ", itemLayoutReference " + itemLayoutReference + ". Type was: "
                + (clickType == 0 ? "SHORT" : "LONG"));
    }

    /**
     * Returns the detail list item at the given position.
     * 
     * @param position Position in the detail list.
     * @return The item, or null if there is no item at that position.
     */
    protected ControlListItem getControlListItem(int position) {
        ControlListItem controlListItem = null;

        try {
            // A null list (no event) throws NullPointerException, and an out-of-range position
            // throws IndexOutOfBoundsException. Both are logged and give null, so
            // onRequestListItem sends nothing.
            controlListItem = mListDetailContent.get(position);
        } catch (IndexOutOfBoundsException e) {
            Log.d("CalendarExtension", "", e);
        } catch (NullPointerException e) {
            Log.d("CalendarExtension", "", e);
        }

        return controlListItem;
    }

    /**
     * Create and fill the detail list
     */
    private void createDetailItem() {
        // The field can be replaced by the widget query callback, so the event is read once into a
        // local.
        CalendarControlEvent event = mSelectedCalendarEvent;
        if (event != null) {
            ControlListItem controlListItem = new ControlListItem();
            controlListItem.layoutReference = R.id.detail_list;
            controlListItem.listItemId = event.getId();

            controlListItem.listItemPosition = 0;

            // noti is never assigned, so slot 0 of every layoutData array built below is null.
            Bundle noti = null;

            Bundle location = null;
            // Location gets a bundle only when it has non-blank text; otherwise its slot is left
            // out of the layout data below.
            if (!CalendarUtil.isEmptyOrBlank(event.getLocation())) {
                location = new Bundle();
                location.putInt("layout_reference", R.id.detailLocation);
                location.putString("text_from extension", event.getLocation());
            }

            Bundle date = new Bundle();
            date.putInt("layout_reference", R.id.detailDate);
            // Date is always present, formatted from the event's begin time.
            date.putString("text_from extension",
                    CalendarUtil.getFormattedDetailDate(mContext, event.getBegin()));

            Bundle time = new Bundle();
            time.putInt("layout_reference", R.id.detailTime);
            // All-day events show the fixed all-day string instead of a begin–end time range.
            if (!event.isAllDay()) {
                time.putString("text_from extension",
                        CalendarUtil.getFormattedTime(mContext, event.getBegin(), event.getEnd()));
            } else {
                time.putString("text_from extension",
                        mContext.getString(R.string.event_all_day));
            }

            Bundle calendar = null;
            // The presence test uses the organizer, but the text shown is the display name
            // formatted into the event_owner_id string.
            if (!CalendarUtil.isEmptyOrBlank(event.getOrganizer())) {
                calendar = new Bundle();
                calendar.putInt("layout_reference", R.id.detailCalendar);
                calendar.putString("text_from extension", String.format(
                        mContext.getString(R.string.event_owner_id), event.getDisplayName()));
            }

            // A fresh list replaces the old one, so repeated rebuilds after format changes do not
            // pile up items.
            mListDetailContent = new ArrayList<ControlListItem>();

            ArrayList<ControlListItem> description = createDescriptionItem(event);
            // A list holding no description line, only the header and spacer (or only the header
            // when the layout step threw), counts as no description.
            if (description.size() <= 2) {
                description = null;
            }

            // The eight branches cover every combination of the three null tests, so exactly one
            // matches. Description is never part of layoutData; it only picks the layout and is
            // appended as separate items. Example: no location, organizer present, description
            // present gives [noti, date, time, calendar] with layout
            // event_detail_nonotificationlocation.
            if ((location != null) && (calendar != null) && (description != null)) {
                // all information exist
                Log.d("CalendarExtension", "event_detail");
                controlListItem.layoutData = new Bundle[5];
                controlListItem.layoutData[0] = noti;
                controlListItem.layoutData[1] = location;
                controlListItem.layoutData[2] = date;
                controlListItem.layoutData[3] = time;
                controlListItem.layoutData[4] = calendar;
                controlListItem.dataXmlLayout = R.layout.event_detail;
                
            } else if ((location != null) && (calendar == null) && (description != null)) {
                // missing information: calendar
                Log.d("CalendarExtension", "event_detail_nocalendar");
                controlListItem.layoutData = new Bundle[4];
                controlListItem.layoutData[0] = noti;
                controlListItem.layoutData[1] = location;
                controlListItem.layoutData[2] = date;
                controlListItem.layoutData[3] = time;
                controlListItem.dataXmlLayout = R.layout.event_detail_nocalendar;
                
            } else if ((location != null) && (calendar != null) && (description == null)) {
                // missing information: description
                Log.d("CalendarExtension", "event_detail_nodescription");
                controlListItem.layoutData = new Bundle[5];
                controlListItem.layoutData[0] = noti;
                controlListItem.layoutData[1] = location;
                controlListItem.layoutData[2] = date;
                controlListItem.layoutData[3] = time;
                controlListItem.layoutData[4] = calendar;
                controlListItem.dataXmlLayout = R.layout.event_detail_nodescription;
                
            } else if ((location != null) && (calendar == null) && (description == null)) {
                // missing information: calendar and description
                Log.d("CalendarExtension", "event_detail_nocalendardescription");
                controlListItem.layoutData = new Bundle[4];
                controlListItem.layoutData[0] = noti;
                controlListItem.layoutData[1] = location;
                controlListItem.layoutData[2] = date;
                controlListItem.layoutData[3] = time;
                controlListItem.dataXmlLayout = R.layout.event_detail_nocalendardescription;
                
            } else if ((location == null) && (calendar != null) && (description != null)) {
                // missing information: location
                Log.d("CalendarExtension", "event_detail_nonotificationlocation");
                controlListItem.layoutData = new Bundle[4];
                controlListItem.layoutData[0] = noti;
                controlListItem.layoutData[1] = date;
                controlListItem.layoutData[2] = time;
                controlListItem.layoutData[3] = calendar;
                controlListItem.dataXmlLayout = R.layout.event_detail_nonotificationlocation;
                
            } else if ((location == null) && (calendar != null) && (description == null)) {
                // missing information: location and description
                Log.d("CalendarExtension", "event_detail_nodescriptionlocation");
                controlListItem.layoutData = new Bundle[4];
                controlListItem.layoutData[0] = noti;
                controlListItem.layoutData[1] = date;
                controlListItem.layoutData[2] = time;
                controlListItem.layoutData[3] = calendar;
                controlListItem.dataXmlLayout = R.layout.event_detail_nodescriptionlocation;
                
            } else if ((location == null) && (calendar == null) && (description != null)) {
                // missing information: location and calendar
                Log.d("CalendarExtension", "event_detail_nocalendarlocation");
                controlListItem.layoutData = new Bundle[3];
                controlListItem.layoutData[0] = noti;
                controlListItem.layoutData[1] = date;
                controlListItem.layoutData[2] = time;
                controlListItem.dataXmlLayout = R.layout.event_detail_nocalendarlocation;
                
            } else if ((location == null) && (calendar == null) && (description == null)) {
                // missing information: location, calendar and description
                Log.d("CalendarExtension", "event_detail_nocalendardescriptionlocation");
                controlListItem.layoutData = new Bundle[3];
                controlListItem.layoutData[0] = noti;
                controlListItem.layoutData[1] = date;
                controlListItem.layoutData[2] = time;
                controlListItem.dataXmlLayout = R.layout.event_detail_nocalendardescriptionlocation;
            }
            
            // The summary item goes first at index 0, matching its listItemPosition. Description
            // items follow in order, so each index equals that item's position.
            mListDetailContent.add(controlListItem);
            if (description != null) {
                for (ControlListItem item : description) {
                    if (item != null) {
                        mListDetailContent.add(item);
                    }
                }
            }
        } else {
            // With no event the list is null. updateLayout then sends no count, and
            // getControlListItem returns null for every position.
            mListDetailContent = null;
        }
    }
    
    /**
    * Splits the event description into one list item per displayed line,
    * preceded by a header item and followed by a blank spacing item.
    *
    * @return The description list items.
    */
   private ArrayList<ControlListItem> createDescriptionItem(CalendarControlEvent event) {
       ArrayList<ControlListItem> description = new ArrayList<ControlListItem>();
       ControlListItem controlListItem = new ControlListItem();
       // Numbering starts at 1 because index 0 of the detail list is the summary item.
       int position = 1;
       controlListItem.layoutReference = R.id.detail_list;
       controlListItem.dataXmlLayout = R.layout.detail_description_header;

       controlListItem.listItemId = event.getId();

       controlListItem.listItemPosition = position;

       description.add(controlListItem);

       LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       // The inflated TextView supplies the paint and width used to measure the text, so the line
       // breaks follow that layout's font settings.
       TextView textView = (TextView) inflater.inflate(R.layout.aux_description, null);

       textView.setText(event.getDescription());

       try {
           // Arguments: width from getMaxWidth, normal alignment, spacing multiplier 1.0, extra
           // spacing 1.0, no font padding.
           StaticLayout staticLayout = new StaticLayout(
                   textView.getText(),
                   textView.getPaint(),
                   textView.getMaxWidth(),
                   Layout.Alignment.ALIGN_NORMAL,
                   1.0f,
                   1.0f,
                   false);

           int linecount = staticLayout.getLineCount();

           // Each displayed line is cut from the text by its start and end offsets. Lines that
           // isEmptyOrBlank reports as blank are skipped, and position only advances for added
           // items, so positions stay consecutive.
           for (int i = 0; i < linecount; i++) {
               int linestart = staticLayout.getLineStart(i);
               int lineend = staticLayout.getLineEnd(i);

               String line = textView
                       .getText()
                       .subSequence(linestart, lineend).toString();
               
               if (!CalendarUtil.isEmptyOrBlank(line)) {
                   controlListItem = new ControlListItem();
                   controlListItem.layoutReference = R.id.detail_list;
                   controlListItem.dataXmlLayout = R.layout.detail_description_item;

                   controlListItem.listItemId = event.getId();

                   controlListItem.listItemPosition = ++position;

                   Bundle line_bundle = new Bundle();
                   line_bundle.putInt("layout_reference",
                           R.id.detailDescriptionItem);
                   line_bundle.putString(
                           "text_from extension", line);
                   controlListItem.layoutData = new Bundle[1];
                   controlListItem.layoutData[0] = line_bundle;
                   description.add(controlListItem);
               }
           }
           
           //In order to show lines spacing
           controlListItem = new ControlListItem();
           // A final item holding a single space follows the description lines, always one past
           // the last line's position.
           controlListItem.layoutReference = R.id.detail_list;
           controlListItem.dataXmlLayout = R.layout.detail_description_item;

           controlListItem.listItemId = event.getId();

           controlListItem.listItemPosition = ++position;

           Bundle line_bundle = new Bundle();
           line_bundle.putInt("layout_reference",
                   R.id.detailDescriptionItem);
           line_bundle.putString(
                   "text_from extension", " ");
           controlListItem.layoutData = new Bundle[1];
           controlListItem.layoutData[0] = line_bundle;
           description.add(controlListItem);
       } catch (Exception e) {}
       
       // The list always holds at least the header item, which createDetailItem's size check
       // relies on.
       return description;
   }

    @Override
    public void onEventsQuery(TreeMap<Integer, CalendarControlEvent> events) {
        // We don't care about this.
    }
    
    /**
     * Try to detect if an event should be showed, based on the event id stored in the
     * preferences.
     * 
     * @return True if started by clicking the widget, false otherwise.
     */
    private boolean checkIfStartedFromWidget() {
        // The id is read before the query so the callback can match the queried events against it.
        final int id = CalendarExtensionService.getEventIdFromPreference();
        // The return value only decides whether onResume draws the layout itself. When the
        // callback finds the stored event, it replaces the selection, rebuilds the list and
        // redraws. When no match is found, the callback changes nothing.
        boolean isFromWidget = CalendarExtensionService
                .findCalendarEventFromPreference(new ICalendarListener() {

            @Override
            public void onEventsQuery(TreeMap<Integer, CalendarControlEvent> events) {
                CalendarControlEvent currentEvent = CalendarExtensionService
                        .getEventFromPreference(id, events);

                if (currentEvent != null) {
                    mSelectedCalendarEvent = currentEvent;
                    createDetailItem();
                    updateLayout();
                }
            }

        });
        return isFromWidget;
    }

}
