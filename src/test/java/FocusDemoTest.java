import static org.junit.Assert.assertEquals;

import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class FocusDemoTest {

    private static List<String> waitForLast(FocusDemo demo, String last) throws InterruptedException {
        List<String> names = demo.getTableList();
        // Polls every 10 ms for about 5 s at most; on timeout it returns the last list, and the
        // asserts then report the failure.
        for (int i = 0; i < 500 && !(names.size() == 100 && last.equals(names.get(99))); i++) {
            Thread.sleep(10);
            names = demo.getTableList();
        }
        return names;
    }

    @Test
    public void eachBurstOfChangesRefillsTheTableOnceWithTheNextHundredNames() throws Exception {
        // Outside a request there is no session, so no renderer: the refill must still happen.
        FocusDemo demo = new FocusDemo();
        synchronized (demo) {
            // Holding the bean keeps the timer's push waiting on the render, so it stays pending.
            demo.keyPressed(null);
            waitForLast(demo, "item99");
            // These presses fall in the first press's burst, so after the wait the table must
            // still start at item0.
            demo.keyPressed(null);
            demo.keyPressed(null);
        }
        // Lets any pending refill land before the table is read.
        Thread.sleep(200);
        List<String> names = demo.getTableList();
        assertEquals("item0", names.get(0));
        assertEquals("item99", names.get(99));

        // A render still reading the table while the timer refills it keeps the whole old list.
        Iterator<String> rendering = names.iterator();
        rendering.next();
        demo.keyPressed(null);
        names = waitForLast(demo, "item199");
        assertEquals(100, names.size());
        assertEquals("item100", names.get(0));
        assertEquals("item199", names.get(99));
        assertEquals("item1", rendering.next());
    }
}
