import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class FocusDemoTest {

    private static void waitForLast(List<String> names, String last) throws InterruptedException {
        for (int i = 0; i < 500 && !(names.size() == 100 && last.equals(names.get(99))); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void eachBurstOfChangesRefillsTheTableOnceWithTheNextHundredNames() throws Exception {
        // Outside a request there is no session, so no renderer: the refill must still happen.
        FocusDemo demo = new FocusDemo();
        List<String> names = demo.getTableList();
        synchronized (demo) {
            // Holding the bean keeps the timer's push waiting on the render, so it stays pending.
            demo.keyPressed(null);
            waitForLast(names, "item99");
            demo.keyPressed(null);
            demo.keyPressed(null);
        }
        Thread.sleep(200);
        assertEquals("item0", names.get(0));
        assertEquals("item99", names.get(99));

        demo.keyPressed(null);
        waitForLast(names, "item199");
        assertEquals(100, names.size());
        assertEquals("item100", names.get(0));
        assertEquals("item199", names.get(99));
    }
}
