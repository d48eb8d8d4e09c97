/*
 * Checks that a builder-made UserDto equals one filled by setters, and that a RegisterRequest
 * given only a password equals the 14-argument constructor with null everywhere but the last slot.
 */
package com.auth.dto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Lombok gives the DTOs their builder, accessors, constructors and equality. */
public class DtoTest {

	@Test
	public void lombokBuildsTheDtos() {
		UserDto user = UserDto.builder().brandName("Brand").email("a@b.c").build();
		UserDto same = new UserDto();
		same.setBrandName(user.getBrandName());
		same.setEmail("a@b.c");
		assertEquals(user, same);
		RegisterRequest request = new RegisterRequest();
		request.setPassword("secret");
		assertEquals(new RegisterRequest(null, null, null, null, null, null, null, null, null, null, null, null, null, "secret"), request);
	}
}
