/*
 * Stand-in for the UART of the SEG's serial line (LD_PRELOAD, built by seg-device.sh).
 * The program opens its port at 28800 baud, a speed a UART reaches with a custom divisor but
 * glibc refuses; a pseudo-terminal has no baud rate at all. Where glibc refuses a speed, this
 * sets B38400 instead, so that the port opens; it changes nothing else.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <termios.h>

static int velocidade(const char *nome, struct termios *t, speed_t v)
{
	int (*real)(struct termios *, speed_t) = (int (*)(struct termios *, speed_t)) dlsym(RTLD_NEXT, nome);

	return real(t, v) == 0 ? 0 : real(t, B38400);
}

int cfsetispeed(struct termios *t, speed_t v)
{
	return velocidade("cfsetispeed", t, v);
}

int cfsetospeed(struct termios *t, speed_t v)
{
	return velocidade("cfsetospeed", t, v);
}
