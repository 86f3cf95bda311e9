package com.quamevia.galbs2.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quamevia.galbs2.dao.PupilInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PupilInfoDaoImplTest {

    private PupilInfoDaoImpl pupils;

    @Before
    public void setUp() throws Exception {
        Singletons.forget(PupilInfoDaoImpl.class);
        pupils = PupilInfoDaoImpl.getInstance();
    }

    /** What the login screens do with the server's answer for the watch phone. */
    private void logIn(String phone, String nickName) {
        PupilInfo pupil = new PupilInfo(phone, nickName, "http://hd/" + phone, "", true, true, "pwd",
                false, 0, 2, "2030-01-01", "", "", 1, "imsi" + phone, "86");
        PupilInfo pupilInDb = pupils.findPupilByPhoneNum(phone);
        if (pupilInDb != null) {
            PupilInfo newPupil = new PupilInfo(pupilInDb.getId(), phone, nickName, "http://hd/" + phone,
                    "", true, true, "pwd", pupilInDb.getIsTrack(), 0, pupilInDb.getAuthorization(),
                    "2030-01-01", pupilInDb.getLogoUrl(), pupilInDb.getProductName(), 1,
                    "imsi" + phone, "86");
            pupils.modifyPupil(newPupil);
            pupils.setCurrPupil(newPupil);
        } else {
            pupils.addPupil(pupil);
            pupils.setCurrPupil(pupil);
        }
    }

    @Test
    public void theLastLoggedInWatchIsTheOnlyCurrentPupil() {
        assertNull(pupils.getCurrPupil());
        logIn("13800000001", "Amy");
        logIn("13800000002", "Bob");
        assertEquals("13800000002", pupils.getCurrPupil().getPhone());
        assertFalse(pupils.findPupilByPhoneNum("13800000001").getIsCurrent());

        logIn("13800000001", "Amy2");
        PupilInfo current = pupils.getCurrPupil();
        assertEquals("13800000001", current.getPhone());
        assertEquals("Amy2", current.getNickName());
        assertEquals("imsi13800000001", current.getImsi());
        assertEquals(2, pupils.getPupilNums());
        assertFalse(pupils.findPupilByPhoneNum("13800000002").getIsCurrent());
    }

    @Test
    public void deleteByPhoneNumRemovesOnlyThatWatch() {
        logIn("13800000001", "Amy");
        logIn("13800000002", "Bob");
        assertFalse(pupils.deleteByPhoneNum("13900000000"));
        assertTrue(pupils.deleteByPhoneNum("13800000002"));
        assertNull(pupils.findPupilByPhoneNum("13800000002"));
        assertEquals(1, pupils.getAllPupils().size());
        assertNull(pupils.getCurrPupil());
    }
}
