// The tests' node script: serves the user pipe at MSG_PIPE, says _READY_ once it listens, answers
// each message with "echo <msg>" over the pipe and reports it on stdout and stderr; "bye" ends it.
const net = require('net');
const server = net.createServer(function (c) {
	c.on('data', function (d) {
		const msg = String(d).replace('_OPEN_', '');
		if (!msg) return;
		console.log('got ' + msg);
		console.error('warn ' + msg);
		c.write('echo ' + msg);
		if (msg == 'bye') { console.log('_DONE_'); c.end(); server.close(); }
	});
});
server.listen(process.env.MSG_PIPE, function () { console.log('_READY_'); });
