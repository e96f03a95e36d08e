package MiroRix;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.jupiter.api.Test;

class AssunzioneTest {

    private static long ologrammiCibo(Ambiente a) {
        return a.mondo.getEntitiesByClass(ArmorStand.class).stream().filter(s -> s.getCustomName().contains("Scorta Cibo")).count();
    }

    @Test
    void rompereLaCestaCiboTogliOlogramma() throws Exception {
        Ambiente a = new Ambiente();
        a.assumi("Minatore");
        assertEquals(1, ologrammiCibo(a));
        a.evento(new BlockBreakEvent(a.cestaCibo, a.giocatore));
        assertEquals(0, ologrammiCibo(a));
        assertTrue(a.server.log.stream().noneMatch(r -> r.startsWith("[SEVERE]")), a.server.log.toString());
    }
}
