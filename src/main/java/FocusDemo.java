/*
 * A window-scoped JSF bean refreshes a table of strings in the background and pushes the new view
 * to the user's session through ICEfaces push. Each key-press value change calls
 * refreshAsynchronously, which starts a timer task unless one is already pending. That task
 * rebuilds the list and then renders the session recorded by the constructor. The sixteen string
 * fields and the select-item list are plain bean properties with no part in this flow.
 */
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.faces.bean.CustomScoped;
import javax.faces.bean.ManagedBean;
import javax.faces.context.FacesContext;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;
import javax.servlet.http.HttpSession;

import org.icefaces.application.PortableRenderer;
import org.icefaces.application.PushRenderer;

@ManagedBean(name="focusdemo")
@CustomScoped(value = "#{window}")
public class FocusDemo implements Serializable {

    protected PortableRenderer portableRenderer;
    String sessionId;


    /**
     * Runs inside a faces request. getSession(false) never creates a session, so with no session
     * the renderer stays unset and every later push is skipped.
     */
    public FocusDemo() {
        FacesContext fc = FacesContext.getCurrentInstance();
        if(fc != null) {
            HttpSession session = (HttpSession) fc.getExternalContext().getSession(false);
            if(session != null) {
                sessionId = session.getId();
            }
        }

        if ((portableRenderer == null) && (sessionId != null)) {
            portableRenderer = PushRenderer.getPortableRenderer();
            // Registers the session with the push framework so that a later render by id can reach
            // it.
            PushRenderer.addCurrentSession(sessionId);
        }
    }

    /**
     * Static, so every bean instance shares this one timer and its single background thread.
     */
    private static Timer asyncPushTimer = new Timer();
    /**
     * Volatile because the timer thread clears this field outside the lock that request threads
     * take to test and set it.
     */
    volatile AsyncPushTask asyncPushTask = null;

    // Schedules a push only when none is already pending
    public synchronized void refreshAsynchronously() {
        if (asyncPushTask == null) {
            asyncPushTask = new AsyncPushTask();
            // The 10 ms delay lets key presses that arrive while this task is pending be absorbed
            // into this one refresh.
            asyncPushTimer.schedule(asyncPushTask, 10);
        }
    }

    private class AsyncPushTask extends TimerTask {
        public void run() {
            updateDataSet();
            refreshAsynch();
            // Cleared only after the render has been sent, so a press from then on schedules a
            // fresh task.
            asyncPushTask = null;
        }
    }

    private synchronized void refreshAsynch() {
        if ((portableRenderer != null) && (sessionId != null)) {
            try {
                // Exceptions are swallowed here so that a failed push does not escape run and stop
                // the shared timer thread, which would halt pushes for every bean.
                portableRenderer.render(sessionId);
            } catch (Exception e) {

            }
        }
    }

    private String field1;
    private String field2;
    private String field3;
    private String field4;
    private String field5;
    private String field6;
    private String field7;
    private String field8;
    private String field9;
    private String field10;
    private String field11;
    private String field12;
    private String field13;
    private String field14;
    private String field15;
    private String field16;

    public void setField1(String val) {
        this.field1 = val;
    }

    public String getField1() {
        return field1;
    }

    public void setField2(String val) {
        this.field2 = val;
    }

    public String getField2() {
        return field2;
    }

    public void setField3(String val) {
        this.field3 = val;
    }

    public String getField3() {
        return field3;
    }

    public void setField4(String val) {
        this.field4 = val;
    }

    public String getField4() {
        return field4;
    }

    public void setField5(String val) {
        this.field5 = val;
    }

    public String getField5() {
        return field5;
    }

    public void setField6(String val) {
        this.field6 = val;
    }

    public String getField6() {
        return field6;
    }

    public void setField7(String val) {
        this.field7 = val;
    }

    public String getField7() {
        return field7;
    }

    public void setField8(String val) {
        this.field8 = val;
    }

    public String getField8() {
        return field8;
    }

    public void setField9(String val) {
        this.field9 = val;
    }

    public String getField9() {
        return field9;
    }

    public void setField10(String val) {
        this.field10 = val;
    }

    public String getField10() {
        return field10;
    }

    public void setField11(String val) {
        this.field11 = val;
    }

    public String getField11() {
        return field11;
    }

    public void setField12(String val) {
        this.field12 = val;
    }

    public String getField12() {
        return field12;
    }

    public void setField13(String val) {
        this.field13 = val;
    }

    public String getField13() {
        return field13;
    }

    public void setField14(String val) {
        this.field14 = val;
    }

    public String getField14() {
        return field14;
    }

    public void setField15(String val) {
        this.field15 = val;
    }

    public String getField15() {
        return field15;
    }

    public void setField16(String val) {
        this.field16 = val;
    }

    public String getField16() {
        return field16;
    }

    /**
     * Volatile so request threads reading the table see the list that the timer thread swapped in.
     */
    private volatile List<String> tableList = new ArrayList<String>();
    /**
     * Never reset, so item names keep counting across refreshes: the first rebuild yields item0 to
     * item99, the second item100 to item199.
     */
    private Integer ctr = 0;

    public List<String> getTableList() {
        return tableList;

    }

    /**
     * The event's old and new values are ignored; any change only triggers a refresh.
     */
    public void keyPressed(ValueChangeEvent evt) {
        refreshAsynchronously();
    }

    private void updateDataSet() {
        // A new list is filled and then swapped in, so a render still reading the old one keeps it
        // whole.
        List<String> list = new ArrayList<String>();
        for(int i = 0; i < 100; i++) {
            list.add("item" + ctr++);
        }
        tableList = list;
    }

    private List<SelectItem> testList = new ArrayList<SelectItem>();

    public List<SelectItem> getTestList() {
        return testList;
    }

}
