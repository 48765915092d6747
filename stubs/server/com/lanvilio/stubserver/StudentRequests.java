/*
 * Part of the stand-in for the school's JSON web service (see SchoolServer).
 */
package com.lanvilio.stubserver;

class StudentRequests {

    StudentRequests(SchoolServer server) {
    }
}
