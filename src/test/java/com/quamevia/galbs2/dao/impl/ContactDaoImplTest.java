package com.quamevia.galbs2.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quamevia.galbs2.dao.Contact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactDaoImplTest {

    private ContactDaoImpl contacts;

    @Before
    public void setUp() throws Exception {
        Singletons.forget(ContactDaoImpl.class);
        contacts = ContactDaoImpl.getInstance();
    }

    @Test
    public void saveOrUpdateAddsKeepsOrReplacesByPhone() {
        assertEquals(1, contacts.saveOrUpdate(new Contact("13800000001", "Grandma", "661", "", 0)));
        assertEquals(1, contacts.saveOrUpdate(new Contact("13800000002", "Friend", "", "", 1)));
        assertEquals(0, contacts.saveOrUpdate(new Contact("13800000001", "Grandma", "661", "", 0)));
        assertEquals(2, contacts.saveOrUpdate(new Contact("13800000001", "Granny", "662", "", 0)));
        assertEquals(-1, contacts.saveOrUpdate(new Contact("", "Nobody", "", "", 0)));

        assertEquals(2, contacts.findAll().size());
        Contact grandma = contacts.findContactByPhoneNum("13800000001");
        assertEquals("Granny", grandma.getNickName());
        assertEquals("662", grandma.getCornet());

        contacts.deleteByPhone("13800000001");
        assertNull(contacts.findContactByPhoneNum("13800000001"));
        assertEquals(1, contacts.findAll().size());
    }
}
