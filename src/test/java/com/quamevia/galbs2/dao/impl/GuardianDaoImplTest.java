package com.quamevia.galbs2.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.quamevia.galbs2.dao.Guardian;
import com.quamevia.galbs2.utils.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuardianDaoImplTest {

    private GuardianDaoImpl guardians;

    @Before
    public void setUp() throws Exception {
        Singletons.forget(GuardianDaoImpl.class, SettingsStore.class);
        guardians = GuardianDaoImpl.getInstance();
    }

    @Test
    public void savingAGuardianAgainReplacesItsRow() {
        guardians.saveOrUpdate(new Guardian("13800000001", "Dad", true, "", "661"));
        guardians.saveOrUpdate(new Guardian("13800000002", "Mum", false, "", ""));
        guardians.saveOrUpdate(new Guardian("13800000001", "Father", false, "", "662"));

        assertEquals(2, guardians.findAll().size());
        Guardian dad = guardians.findGuardianByPhoneNum("13800000001");
        assertEquals("Father", dad.getNickName());
        assertFalse(dad.getIsMain());

        SettingsStore.getInstance().setMyPhone("13800000002").commit();
        assertEquals("13800000001", guardians.findDefaultToPhone());

        guardians.deleteGuardian(dad);
        assertNull(guardians.findGuardianByPhoneNum("13800000001"));
        assertEquals("", guardians.findDefaultToPhone());
    }
}
