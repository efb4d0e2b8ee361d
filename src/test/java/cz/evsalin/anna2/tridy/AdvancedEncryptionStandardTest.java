package cz.evsalin.anna2.tridy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdvancedEncryptionStandardTest {

    @Test
    public void ecbRoundTripOfCzechText() {
        AdvancedEncryptionStandard aes = new AdvancedEncryptionStandard("0123456789abcdef0123456789abcdef");
        // 13 characters but 19 UTF-8 bytes: the padding must fill whole 32-byte blocks
        String text = "žluťoučký kůň";
        String decrypted = aes.decryptECB(aes.encriptECB(text));
        // decryptECB reads its bytes in the platform charset
        assertEquals(new String(text.getBytes(StandardCharsets.UTF_8)), decrypted);
    }
}
