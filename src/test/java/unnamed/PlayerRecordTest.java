/*
 * Checks that computeStage takes the index of the first threshold the score reaches, and keeps the
 * previous stage when the score reaches none.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PlayerRecordTest {
    @Test
    void stageIsTheFirstThresholdTheScoreReaches() {
        PlayerRecord.thresholds = new int[] {100, 50, 10, 0};
        PlayerRecord record = new PlayerRecord();
        // Score 60 misses 100 and reaches 50 first, so the expected stage is index 1.
        record.score = 60;
        record.computeStage();
        assertEquals(1, record.stage);
        // At -5 the score is below even the last threshold, 0.
        record.score = -5;
        record.computeStage();
        assertEquals(1, record.stage, "no threshold reached keeps the old stage");
    }
}
